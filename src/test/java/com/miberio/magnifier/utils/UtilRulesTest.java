/*
 * Checks, with plain JUnit and no Android runtime, the static helpers the account screens call:
 * phone validation, password hashing, reading values out of JSON text, exact decimal arithmetic
 * and weighted text length. Each assertion ties one input to the result those screens depend on,
 * so a change to a helper that alters any of these results fails here first.
 */
package com.miberio.magnifier.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Rules the account screens rest on: phone numbers, password hashing, reading server JSON,
 * decimal arithmetic and the nickname length.
 */
public class UtilRulesTest {

    @Test
    public void phoneNumbers() {
        assertTrue(Validator.isPhoneNumber("13800000000"));
        // Leading and trailing spaces are ignored before the check.
        assertTrue(Validator.isPhoneNumber(" 19912345678 "));
        // The 12 prefix is refused, as are 10 and 12 digits in the next two cases, and null gives
        // false rather than throwing.
        assertFalse(Validator.isPhoneNumber("12800000000"));
        assertFalse(Validator.isPhoneNumber("1380000000"));
        assertFalse(Validator.isPhoneNumber("138000000001"));
        assertFalse(Validator.isPhoneNumber(null));
    }

    @Test
    public void passwordHashAsSettingsAndLoginSendIt() throws Exception {
        // SettingsActivity sends the hash upper-cased; login sends the same MD5.
        assertEquals("E99A18C428CB38D5F260853678922E03", SecurityUtil.hash("abc123").toUpperCase());
        // encodePassword and hash return the same string, so login and settings send the same
        // digest apart from the upper-casing.
        assertEquals(SecurityUtil.hash("abc123"), Util.encodePassword("abc123"));
        // The hex digest keeps 32 characters for non-ASCII input too.
        assertEquals(32, SecurityUtil.hash("密码").length());
    }

    @Test
    public void jsonValuesArithmeticAndTextLength() {
        String json = "{\"code\":200,\"msg\":\"成功\",\"data\":{\"realName\":\"张三\"},\"none\":null}";
        // getJsonValue returns every value as text, so a number comes back as "200" and must be
        // parsed, and an object comes back as JSON text that can be searched again for a nested
        // key.
        assertEquals(200, Integer.parseInt(Util.getJsonValue(json, "code")));
        assertEquals("成功", Util.getJsonValue(json, "msg"));
        assertEquals("张三", Util.getJsonValue(Util.getJsonValue(json, "data"), "realName"));
        // A JSON null, a missing key and text that is not JSON all give null rather than an
        // exception.
        assertNull(Util.getJsonValue(json, "none"));
        assertNull(Util.getJsonValue(json, "absent"));
        assertNull(Util.getJsonValue("not json", "code"));

        // Delta 0 demands exact equality: plain double addition of 0.1 and 0.2 gives
        // 0.30000000000000004, so this passes only if the sum is done in decimal.
        assertEquals(0.3, BigDecimalUtil.add(0.1, 0.2).doubleValue(), 0);
        // 8 / 10000 must keep at least four decimal places to come out as 0.0008.
        assertEquals(0.0008, BigDecimalUtil.divide(8.0, 10000.0).doubleValue(), 0);
        assertEquals(1.5, BigDecimalUtil.subtract(101.5, 100.0).doubleValue(), 0);
        // Zero is not positive but is not negative, so the two checks differ exactly at zero.
        assertFalse(BigDecimalUtil.isPositive(java.math.BigDecimal.ZERO));
        assertTrue(BigDecimalUtil.isNotNegative(java.math.BigDecimal.ZERO));

        // Nickname: a Chinese character counts 2, so two of them reach the minimum of 4.
        assertEquals(4, Util.getTextLength("张三"));
        // A Latin letter counts 1, so 2 + 1 = 3, one short of the minimum.
        assertEquals(3, Util.getTextLength("张a"));
    }
}
