/*
 * Checks whether text, with surrounding whitespace trimmed, is an 11-digit mainland mobile number;
 * null gives false.
 */
package com.miberio.magnifier.utils;

import java.util.regex.Pattern;

public final class Validator {

    /** 中国大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    private Validator() {
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }
}
