/*
 * Computes a file's MD5 digest as lowercase hex and compares it with an expected value. getMD5
 * streams the file through a MessageDigest and hex-encodes the result with bytes2Hex. The checkMd5
 * overloads build on getMD5 and treat a null file or an empty value on either side as a mismatch.
 */
package com.obravan.sdk.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class DigestUtils {

    private static String bytes2Hex(final byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        final char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };

        for (int i = 0, j = 0; i < bytes.length; i++) {
            // The unsigned shift and mask isolate the high nibble of the sign-extended byte, so
            // 0xA7 (-89) becomes 0x0FFFFFFA, masks to 0xA and emits 'a', then '7'.
            chars[j++] = hexDigits[(bytes[i] >>> 4) & 0x0F];
            chars[j++] = hexDigits[bytes[i] & 0x0F];
        }

        return new String(chars);
    }

    public static String getMD5(final File file) {
        // Missing, non-regular or unreadable files yield null instead of an exception.
        if (file == null || !file.exists() || !file.isFile() || !file.canRead()) {
            return null;
        }

        String md5Value = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);

            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            final byte[] b = new byte[8192];
            int readValue = 0;

            while ((readValue = fis.read(b)) > 0) {
                md5.update(b, 0, readValue);
            }

            md5Value = bytes2Hex(md5.digest());
            return md5Value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5Value;
    }

    public static boolean checkMd5(final File file, final String expectMD5) {
        if (file == null || TextUtils.isEmpty(expectMD5)) {
            return false;
        }

        final String calcMD5 = getMD5(file);
        if (TextUtils.isEmpty(calcMD5)) {
            return false;
        }
        // Case is ignored, so an uppercase expected value still matches the lowercase output of
        // bytes2Hex.
        return expectMD5.equalsIgnoreCase(calcMD5);
    }

    public static boolean checkMd5(final String filePath, final String expectMD5){
        return checkMd5(new File(filePath), expectMD5);
    }
}
