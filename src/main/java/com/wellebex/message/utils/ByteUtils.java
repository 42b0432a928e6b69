package com.wellebex.message.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed-size integers of the frame: the proto header and the template check/sync bodies. The
 * byte order is set once here; the other length encodings of this package (Utils.intToBytes,
 * Utils.readInt24) are little-endian too.
 */
public final class ByteUtils {
    public static final ByteOrder ORDER = ByteOrder.LITTLE_ENDIAN;

    private ByteUtils() {
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ORDER).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        return ByteBuffer.wrap(bytes, offset, 4).order(ORDER).getInt();
    }
}
