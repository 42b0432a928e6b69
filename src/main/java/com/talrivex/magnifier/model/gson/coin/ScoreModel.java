package com.talrivex.magnifier.model.gson.coin;

import android.text.TextUtils;

public class ScoreModel {
    private String score  ;

    /**
     * Returns the score, dropping the decimal part when it is a whole number.
     */
    public String getScore() {
        String temp = score ;
        if ( !TextUtils.isEmpty(score)){
            // Non-numeric text throws NumberFormatException. Null or empty input skips parsing and
            // is returned as is.
            double scoreD = Double.parseDouble(score);
            // "12.0" returns "12". "12.5", and values beyond int range, return the original text.
            if (scoreD - (int)scoreD == 0){
                temp = (int)scoreD  + ""  ;
            }
        }
        return temp  ;
    }

    @Override
    public String toString() {
        return "ScoreModel{" +
                "score='" + score + '\'' +
                '}';
    }
}
