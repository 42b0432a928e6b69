/*
 * Turns a password into the lowercase hexadecimal MD5 of its UTF-8 bytes, which
 * Util.encodePassword calls.
 */
package com.miberio.magnifier.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtil {

    private SecurityUtil() {
    }

    /**
     * 密码的 MD5，UTF-8 编码，小写十六进制 32 位
     */
    public static String hash(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first, and masking with 0xF drops the
            // sign bits of negative bytes. So the byte 0xAB gives "ab", and the 16 digest bytes
            // always give 32 characters.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
