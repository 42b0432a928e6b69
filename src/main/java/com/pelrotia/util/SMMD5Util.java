/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if hashing throws.
 */
package com.pelrotia.util;

import java.security.MessageDigest;

public class SMMD5Util {
    public static String toMD5(String pMsg) {
        String MD5 = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(pMsg.getBytes());
            byte[] b = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps for example -1 to 255, which prints as
                // "ff".
                if (i < 0)
                    i += 256;
                // Pads values below 16, so 10 becomes "0a" and every byte takes exactly two
                // characters.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            MD5 = buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MD5;
    }
}
