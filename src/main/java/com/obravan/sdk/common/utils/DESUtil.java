package com.obravan.sdk.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES then Base64, and back. The key shared with the game server is not in the tree: DES_KEY_PLACEHOLDER stands for it.
 */
public class DESUtil {

    private static final String DES_KEY_PLACEHOLDER = "DES_KEY_PLACEHOLDER";

    private static DESUtil sInstance;

    /**
     * synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized DESUtil getInstance() {
        if (sInstance == null) {
            sInstance = new DESUtil();
        }
        return sInstance;
    }

    /** null on error. */
    public String getEncAndBase64String(String plain) {
        try {
            // NO_WRAP gives one line with no newline. Decoding with DEFAULT accepts that form.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** null on error. */
    public String getDesAndBase64String(String encoded) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encoded, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws Exception {
        // ECB with PKCS5 padding works in 8-byte blocks, so 5 UTF-8 bytes encrypt to 8, and 8
        // bytes to 16.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses only the first 8 key bytes and throws for fewer. Both callers turn that
        // into null.
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(DES_KEY_PLACEHOLDER.getBytes("UTF-8"))));
        return cipher;
    }
}
