/*
 * Hex-encodes the MD5 digest of UTF-8 text, and formats an int as hex.
 */
package org.velreren.video.security;

import java.security.MessageDigest;

/**
 * MD5 helpers.
 */
public class MD5Util {

    /** 32 lowercase hex digits of the UTF-8 text's MD5; "" on error. */
    public static String toMd5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Masking with 0xff and %02x give two digits per byte, so byte 0x0a becomes "0a",
                // not "a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String toHexString(int value) {
        return Integer.toHexString(value);
    }
}
