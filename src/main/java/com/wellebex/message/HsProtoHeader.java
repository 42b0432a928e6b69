package com.wellebex.message;

import com.wellebex.message.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * The fixed frame header in front of every packet on the wire, {@link #LENGTH} bytes:
 * <pre>
 * [0]      type         'S' (HsPacket.requestType: template check/sync) or 'M' (message)
 * [1..2]   version      always 1
 * [3..6]   functionNo   1 = template sync; else the message's system number
 * [7..10]  bodyLength   number of body bytes after the header
 * [11..14] reserved     0
 * </pre>
 * Integers in {@link ByteUtils#ORDER}.
 */
public class HsProtoHeader {
    public static final int LENGTH = 15;

    private byte type;
    private short version;
    private int functionNo;
    private int bodyLength;

    public HsProtoHeader() {
    }

    public HsProtoHeader(byte[] head) throws HsMessageException {
        if (head == null || head.length < LENGTH) {
            throw new HsMessageException("proto header shorter than " + LENGTH + " bytes");
        }
        ByteBuffer buffer = ByteBuffer.wrap(head, 0, LENGTH).order(ByteUtils.ORDER);
        type = buffer.get();
        version = buffer.getShort();
        functionNo = buffer.getInt();
        bodyLength = buffer.getInt();
        if (type != HsPacket.requestType && type != HsPacket.responseType) {
            throw new HsMessageException("unknown packet type " + (type & 0xff));
        }
        if (bodyLength < 0) {
            throw new HsMessageException("negative body length " + bodyLength);
        }
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(LENGTH).order(ByteUtils.ORDER)
                .put(type).putShort(version).putInt(functionNo).putInt(bodyLength).putInt(0)
                .array();
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public int getFunctionNo() {
        return functionNo;
    }

    public void setFunctionNo(int functionNo) {
        this.functionNo = functionNo;
    }

    public void setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
    }

    public int getMessageLength() {
        return bodyLength;
    }
}
