/*
 * Input filter that trims inserted text so the weighted length of the result stays within
 * maxLength.
 */
package com.talrivex.magnifier.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.miberio.magnifier.utils.Util;

/**
 * 按显示长度限制输入：英文字母、数字等单字节字符计 1，中文等其他字符计 2（与 Util.getTextLength 同一算法），
 * 超出部分被截掉。
 */
public class MaxLengthFilter implements InputFilter {

    private final int maxLength;

    public MaxLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The space left is measured on the text that remains after the replaced range is removed.
        // Example: with max 10 and remaining text abcd using 4, inserting four Chinese characters
        // keeps the first three (2+2+2=6).
        String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
        int room = maxLength - Util.getTextLength(kept);
        int used = 0;
        for (int i = start; i < end; i++) {
            used += source.charAt(i) < 0x80 ? 1 : 2;
            if (used > room) {
                return source.subSequence(start, i);
            }
        }
        // Returning null tells the framework to accept the source unchanged.
        return null;
    }
}
