/*
 * Encodes and decodes variable-length integers in which each byte carries seven data bits and the
 * last byte has the 0x80 stop bit set. Signed values take their sign from bit 0x40 of the first
 * byte. The decoders fill field items and return the number of bytes consumed. The sizeOf methods
 * predict an encoded length from tables of per-length limits. Fixed-width readers and writers for
 * 16-, 24- and 32-bit values in a chosen byte order, and presence-map helpers that also use seven
 * bits per byte, complete the set.
 */
package com.wellebex.message;

import com.wellebex.message.fields.HsInt32Item;
import com.wellebex.message.fields.HsInt64Item;
import com.wellebex.message.fields.HsUint32Item;
import com.wellebex.message.fields.HsUint64Item;
import com.wellebex.message.template.HsFieldPresence;

public class Utils {
    
    /**
     * Largest positive signed value for 1 to 4 bytes: the sign bit leaves 6, 13, 20 and 27 data
     * bits.
     */
    static final int[] int32PosLimits = new int[]{(1 << 6) -1 ,(1 << 13) -1   ,(1 << 20) -1,(1 << 27) -1};
     
    /**
     * Most negative value for 1 to 4 bytes, mirroring the positive limits.
     */
    static final int[] int32NegLimits = new int[]{-(1 << 6)   ,-(1 << 13)   ,-(1 << 20),-(1 << 27) };
     
    /**
     * Unsigned limits use all 7 bits per byte: 7, 14, 21 and 28 bits.
     */
    static final long[] uint32Limits = new long[]{(1L << 7) -1,  (1L << 14) -1 ,(1L << 21) -1 ,(1L << 28) -1};
     
    /**
     * The 64-bit tables follow the same pattern for 1 to 9 bytes, ending at 62 signed or 63
     * unsigned bits.
     */
    static final long[] int64PosLimits = new long[]{(1L << 6) -1,(1L << 13) -1     ,(1L << 20) -1 ,(1L << 27) -1,
                         (1L << 34) -1,(1L << 41) -1     ,(1L << 48) -1 ,(1L << 55) -1,(1L << 62) -1};

     
    static final long[] int64NegLimits = new long[]{-(1L << 6)  ,-(1L << 13)  ,-(1L << 20),-(1L << 27) ,
                         -(1L << 34),-(1L << 41)  ,-(1L << 48),-(1L << 55),-(1L << 62) };
     
    static final long[] uint64Limits = new long[]{(1L << 7) -1,  (1L << 14) -1 ,(1L << 21) -1   ,(1L << 28) -1,
                           (1L << 35) -1,(1L << 42) -1   ,(1L << 49) -1 ,(1L << 56) -1,(1L << 63) -1};
    
    /**
     * Returns the bytes consumed, or 0 without touching the field when no stop bit comes before
     * the end of data.
     */
    public static int decodeInt32Field(byte[] data, int offset, HsFieldPresence fp, HsInt32Item field){
        int sizeOfUint32Field = varintLength(data, offset);
        if (sizeOfUint32Field > 0) {
            field.setPresent(true);
            int temp = 0;
            // Starting from -1 sign-extends the result: e.g. the single byte 0xFF gives (-1 << 7)
            // | 0x7F = -1.
            if ((data[offset] & 0x40) != 0) {
                temp = -1;
            }
            // Leading bytes have bit 7 clear, so OR-ing them as signed bytes adds no stray high
            // bits. Only the last byte needs its stop bit masked off.
            for (int i = 0; i < sizeOfUint32Field - 1; i++) {
                temp = (temp << 7) | data[i + offset];
            }
            int input = (temp << 7) | (0x7f & data[offset + sizeOfUint32Field - 1]);
            // Optional fields store value + 1 so that 0 can mean absent. 0x81 decodes to 0 and
            // present, 0x80 marks the field absent, and negative values pass through unchanged.
            if (HsFieldPresence.optional == fp) {
                if (input > 0) {
                    input -= 1;
                } else if (input == 0) {
                    field.setPresent(false);
                }
            }
            field.setInt(input);
            field.size = sizeOfUint32Field;
            return sizeOfUint32Field;
        } else {
            return sizeOfUint32Field;
        }
    }
    
    public static int decodeInt64Field(byte[] data, int offset, HsFieldPresence fp, HsInt64Item field) {
        int sizeOfLong = varintLength(data, offset);
        if (sizeOfLong > 0) {
            field.setPresent(true);
            long temp = 0;
            if ((data[offset] & 0x40) != 0) {
                temp = -1;
            }
            for (int i = 0; i < sizeOfLong - 1; i++) {
                temp = (temp << 7) | data[i + offset];
            }
            long input = (temp << 7) | (0x7f & data[sizeOfLong - 1 + offset]);
            if (HsFieldPresence.optional == fp) {
                if (input > 0) {
                    input -= 1;
                } else if (input == 0) {
                    field.setPresent(false);
                }
            }
            field.setLongValue(input);
            field.size = sizeOfLong;
            return sizeOfLong;
        } else {
            // Unlike the 32-bit signed decoder, a missing stop bit also marks the field absent
            // here.
            field.setPresent(false);
            return sizeOfLong;
        }
    }
    
    public static int decodeUint32Field(byte[] data, int offset, HsFieldPresence fp, HsUint32Item field) {
        int sizeOfUint32Field = varintLength(data, offset);
        if (sizeOfUint32Field > 0) {
            field.setPresent(true);
            long temp = 0;
            // No sign handling: e.g. the bytes 0x01 0x82 give (1 << 7) | 2 = 130.
            for (int i = 0; i < sizeOfUint32Field - 1; i++) {
                temp = (temp << 7) | data[i + offset];
            }
            long input = (temp << 7) | (0x7f & data[sizeOfUint32Field - 1 + offset]);
            if (HsFieldPresence.optional == fp) {
                if (input > 0) {
                    input -= 1;
                } else if (input == 0) {
                    field.setPresent(false);
                }
            }
            field.setLong(input);
            field.size = sizeOfUint32Field;
            return sizeOfUint32Field;
        } else {
            field.setPresent(false);
            return sizeOfUint32Field;
        }
    }
    
    public static int decodeUint64Field(byte[] data, int offset, HsFieldPresence fp, HsUint64Item field) {
        int sizeOfUint64Field = varintLength(data, offset);
        if (sizeOfUint64Field > 0) {
            field.setPresent(true);
            long temp = 0;
            for (int i = 0; i < sizeOfUint64Field - 1; i++) {
                temp = (temp << 7) | data[i + offset];
            }
            long input = (temp << 7) | (0x7f & data[sizeOfUint64Field - 1 + offset]);
            if (HsFieldPresence.optional == fp) {
                if (input > 0) {
                    input -= 1;
                } else if (input == 0) {
                    field.setPresent(false);
                }
            }
            field.setLongValue(input);
            field.size = sizeOfUint64Field;
            return sizeOfUint64Field;
        } else {
            field.setPresent(false);
            return sizeOfUint64Field;
        }
    }

    /**
     * Sizes a non-negative signed 32-bit value: 63 needs 1 byte, 64 needs 2, and anything above
     * 2^27 - 1 takes the maximum of 5.
     */
    public static int sizeOfUint32(final int value) {
        int len = 0;
        while (len < int32PosLimits.length) {
            if (value <= int32PosLimits[len]) {
                return ++len;
            }
            len++;
        }
        return 5;
    }
    
    /**
     * Unsigned variant: 127 fits in 1 byte, 128 needs 2, and anything above 2^28 - 1 gives 5.
     */
    public static int sizeOfUint32Value(final long value) {
        int len = 0;
        while (len < uint32Limits.length) {
            if (value <= uint32Limits[len]) {
                return ++len;
            }
            len++;
        }
        return 5;
    }
    
    /**
     * Meant for negative values. Every value from -64 upwards, positives included, returns 1; -65
     * returns 2; anything below -2^27 gives 5.
     */
    public static int sizeOfSignedInt32(final int value) {
        int len = 0;
        while (len < int32NegLimits.length) {
            if (value >= int32NegLimits[len]) {
                return ++len;
            }
            len++;
        }
        return 5;
    }
    
    /**
     * Same scheme over nine limits for longs, giving 1 to 9 bytes, and 10 below -2^62.
     */
    public static int sizeOfSignedInt64(final long value) {
        int len = 0;
        while (len < int64NegLimits.length) {
            if (value >= int64NegLimits[len]) {
                return ++len;
            }
            len++;
        }
        return 10;
    }
    
    /**
     * Positive counterpart: 1 to 9 bytes up to 2^62 - 1, and 10 above that.
     */
    public static int sizeOfPositiveInt64(final long value) {
        int len = 0;
        while (len < int64PosLimits.length) {
            if (value <= int64PosLimits[len]) {
                return ++len;
            }
            len++;
        }
        return 10;
    }
    
    /**
     * The last limit is Long.MAX_VALUE, so any non-negative long resolves within the table at 9
     * bytes or fewer.
     */
    public static int sizeOfUint64(final long value) {
        int len = 0;
        while (len < uint64Limits.length) {
            if (value <= uint64Limits[len]) {
                return ++len;
            }
            len++;
        }
        return 10;
    }
    
    /**
     * Big-endian fills from the last index backwards so the high byte ends up first. E.g. 0x1234
     * becomes {0x12, 0x34}, or {0x34, 0x12} little-endian.
     */
    public static final byte[] shortToBytesOrdered(short value, boolean bigEndian) {
        byte[] bytes = new byte[2];
        if (bigEndian) {
            for (int i = bytes.length - 1; i >= 0; i--) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
        } else {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
        }
        return bytes;
    }
    
    /**
     * Little-endian over the first three bytes, masked so the result stays in 0..0xFFFFFF; e.g.
     * {0x01, 0x02, 0x03} gives 0x030201. val must hold at least three bytes.
     */
    public static int readInt24(final byte[] val) {
        int re = 0;
        re += (val[0] & 0xff);
        re += ((val[1] << 8) & 0xff00);
        re += ((val[2] << 16) & 0xff0000);
        return re;
    }
    
    public static final short readShortRaw(final byte[] v, int offset, boolean bigEndian) {
        short result = 0;
        if (v == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        // Requires two bytes from offset. Each byte is masked with 0xFF so that sign extension of
        // a byte does not leak into the upper bits.
        if (v.length - offset < 2) {
            throw new IllegalArgumentException("byte array size < 2 !");
        }
        if (bigEndian) {
            for (int i = offset; i <= offset + 1; ++i) {
                result = (short) ((result << 8) | (v[i] & 0xff));
            }
        } else {
            for (int i = offset + 1; i >= offset; --i) {
                result = (short) ((result << 8) | (v[i] & 0xff));
            }
        }
        return result;
    }
    
    public static int readInt32Raw(final byte[] v, int offset,boolean bigEndian) {
        int result = 0;
        if (v == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (v.length - offset < 4) {
            throw new IllegalArgumentException("byte array size < 4 !");
        }
        if (bigEndian) {
            for (int i = 0; i < 4; ++i) {
                result = (result << 8) | (v[i +offset] & 0xff);
            }
        } else {
            for (int i = 3; i >= 0; --i) {
                result = (result << 8) | (v[i+offset] & 0xff);
            }
        }
        return result;
    }
    
    /**
     * Same bytes as readInt32Raw. Because the result is an int, values with the top bit set come
     * back negative and need masking with 0xFFFFFFFFL to read as unsigned.
     */
    public static final int readUint32Raw(final byte[] v, int offset, boolean bigEndian) {
        int result = 0;
        if (v == null) {
            throw new IllegalArgumentException("byte array is null!");
        }
        if (v.length - offset < 4) {
            throw new IllegalArgumentException("byte array size < 4 !");
        }
        if (bigEndian) {
            for (int i = 0; i < 4; ++i) {
                result = (result << 8) | (v[i +offset] & 0xff);
            }
        } else {
            for (int i = 3; i >= 0; --i) {
                result = (result << 8) | (v[i+offset] & 0xff);
            }
        }
        return result;
    }
    
    /**
     * Fixed little-endian order, matching intToBytesOrdered(val, false).
     */
    public static byte[] intToBytes(final int val) {
        final byte[] bytes = new byte[4];
        bytes[0] = (byte) (val & 0xFF);
        bytes[1] = (byte) ((val >> 8) & 0xFF);
        bytes[2] = (byte) ((val >> 16) & 0xFF);
        bytes[3] = (byte) ((val >> 24) & 0xFF);
        return bytes;
    }
    
    public static final byte[] intToBytesOrdered(int value, boolean bigEndian) {
        byte[] bytes = new byte[4];
        if (bigEndian) {
            for (int i = bytes.length - 1; i >= 0; i--) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
        } else {
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (value & 0xFF);
                value >>= 8;
            }
        }
        return bytes;
    }
    
    /**
     * Each byte holds 7 presence bits, with position 0 at bit 6, leaving bit 7 for the stop bit.
     * E.g. position 9 sets 0x10 in bytes[1]. Positions past the array are ignored.
     */
    public static void setPresenceBit(byte[] bytes, int position) {
        int chunk = position / 7;
        int bit = 6 - position % 7;
        if (chunk < bytes.length) {
            bytes[chunk] |= 1 << bit;
        }
    }
    
    /**
     * Reads the same layout starting at byte start; a position beyond the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean testPresenceBit(final byte[] bytes, final int position, final int start) {
        int chunk = position / 7;
        int bit = 6 - position % 7;
        return (bytes[chunk + start] & 1 << bit) != 0;
    }
    
    public static boolean isEmpty(final String val) {
        return val == null || val.length() == 0;
    }
    
    // Number of bytes up to and including the first one with the stop bit (0x80) set; 0 if none.
    public static int varintLength(final byte[] inBuf, int offset) {
        int i = 0;
        int length = 0;
        // A truncated field with no stop bit returns 0, which the decoders treat as nothing
        // decoded.
        while (i + offset < inBuf.length) {
            if ((inBuf[i + offset] & 0x80) != 0) {
                length = i + 1;
                break;
            }
            ++i;
        }
        return length;
    }
}
