/*
 * Byte helpers: an int to four big-endian bytes, and bytes to spaced uppercase hex.
 */
package com.talvatia.pay.http.utils;

public class Convert {

    /**
     * Big-endian: 7 gives 00 00 00 07.
     */
    public static byte[] intTo4Bytes(int value) {
        // Unsigned shifts, then casts that keep the low eight bits: -1 gives FF FF FF FF.
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Two hex digits and a space per byte: "1D 0B 01 ".
     */
    public static String bytesToHexStringSpace(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // A null array gives an empty string.
        if (bytes != null) {
            for (byte value : bytes) {
                // A negative byte prints unsigned: (byte) -1 gives "FF ".
                builder.append(String.format("%02X ", value));
            }
        }
        return builder.toString();
    }
}
