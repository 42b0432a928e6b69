/*
 * Keeps the logged-in user as JSON in app preferences: saveUser serializes it with Gson and stores
 * it, getUser parses it back, and clearUser removes it. Each getUser call builds a new instance
 * from the stored string. saveUser also tracks the stored phone number and sends a count-update
 * broadcast when it changes.
 */
package com.talrivex.magnifier.model.gson;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.model.newmodel.TokenInfo;
import com.talrivex.magnifier.model.newmodel.UserInfo;

/**
 * 用户登录模型
 */
public class LoginModel {

    private UserInfo userInfo;

    private TokenInfo tokenInfo;

    private String nickUpdateDate;

    private Integer nickStatus;
    public  int getNickStatus(){
        return nickStatus;
    }
    public  String getNickUpdateDate(){
        return nickUpdateDate;
    }
    public void setNickStatus(Integer i){
         nickStatus = i;
    }
    public void setNickUpdateDate(String s){
         nickUpdateDate = s;
    }


    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 清空用户信息
     */
    public static void clearUser() {
        AppPrefs.getInstance().setUserJson(null);
    }

    /**
     * 获取当前用户信息
     */
    public static LoginModel getUser() {
        String userJson = AppPrefs.getInstance().getUserJson();
        // An empty or missing JSON string gives null, so callers must handle having no logged-in
        // user.
        if (!TextUtils.isEmpty(userJson)) {
            Gson gson = new Gson();
            return gson.fromJson(userJson, LoginModel.class);
        }
        return null;
    }

    /**
     * 储存用户信息
     */
    public static void saveUser(LoginModel loginModel) {
        Gson gson = new Gson();
        String userJson = gson.toJson(loginModel);
        AppPrefs.getInstance().setUserJson(userJson);

        final String tele = AppPrefs.getInstance().getTele();
        // Broadcasts when no phone was stored or the stored one differs from the new user's. The
        // stored phone is only updated afterwards, so this check sees the previous value.
        if (TextUtils.isEmpty(tele)||!tele.equals(loginModel.getUserInfo().getTele())) {
            final Context appContext = App.getAppContext();
            Intent intent = new Intent("com.talrivex.magnifier.ACTION_UPDATE_QY_COUNT");
            appContext.sendBroadcast(intent);
        }
        AppPrefs.getInstance().setTele(loginModel.getUserInfo().getTele());
    }
}
