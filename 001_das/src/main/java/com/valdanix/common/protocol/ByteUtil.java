/*
 * Converts between bytes and hex text, ASCII or UTF-8 strings, and little-endian numbers.
 */
package com.valdanix.common.protocol;

import java.nio.charset.StandardCharsets;

/**
 * Byte conversions for the protocol. Numbers are little-endian.
 */
public class ByteUtil {

    public static final byte[] EMPTY_BYTE = new byte[0];

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask drops sign extension, so byte 0xAB, which Java holds as -85, yields A then
            // B.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        // Two hex digits per byte; an odd last digit is ignored and a non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String getAsciiString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] getBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getBytes(short s) {
        // Low byte first: 0x1234 gives {0x34, 0x12}.
        return new byte[] {(byte) s, (byte) (s >> 8)};
    }

    public static short getShort(byte[] bytes) {
        // Keeps the low 16 bits of getInt.
        return (short) getInt(bytes);
    }

    public static int getInt(byte[] bytes) {
        int value = 0;
        // Reads at most the first four bytes, low byte first, so {0x34, 0x12} gives 0x1234 and an
        // empty array gives 0.
        for (int i = 0; i < bytes.length && i < 4; i++) {
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
