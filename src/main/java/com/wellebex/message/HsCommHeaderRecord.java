package com.wellebex.message;

import java.nio.charset.StandardCharsets;

/**
 * The message header record (the template's header function), read with named accessors over
 * fixed field ids. The body record follows it at {@link #headerLength}.
 */
public class HsCommHeaderRecord extends HsCommRecord {
    public static final int FIELD_MESSAGE_TYPE = 1;
    public static final int FIELD_SYSTEM_NO = 2;
    public static final int FIELD_FUNCTION_NO = 3;
    public static final int FIELD_SESSION_ID = 4;
    /** "<sequence>#<session token>"; HsPacket writes it, responses echo it. */
    public static final int FIELD_TOKEN = 8;

    /** Bytes of the header record in the message parsed last. */
    public int headerLength;

    public HsCommHeaderRecord() {
    }

    public void parse(byte[] bytes) {
        decode(bytes, 0, template, null);
        headerLength = size;
    }

    public int getMessageType() {
        return getInt(FIELD_MESSAGE_TYPE);
    }

    public void setMessageType(int messageType) {
        put(FIELD_MESSAGE_TYPE, messageType);
    }

    public int getSystemNo() {
        return getInt(FIELD_SYSTEM_NO);
    }

    public void setSystemNo(int systemNo) {
        put(FIELD_SYSTEM_NO, systemNo);
    }

    public int getFunctionNo() {
        return getInt(FIELD_FUNCTION_NO);
    }

    public void setSessionId(int sessionId) {
        put(FIELD_SESSION_ID, sessionId);
    }

    /** The token bytes as one char each (ISO-8859-1), so binary tokens survive the round trip. */
    public String getToken() {
        byte[] token = getBytes(FIELD_TOKEN);
        return token == null ? null : new String(token, StandardCharsets.ISO_8859_1);
    }

    public void setToken(String token) {
        put(FIELD_TOKEN, token == null ? null : token.getBytes(StandardCharsets.ISO_8859_1));
    }
}
