/*
 * Wraps AES in CBC mode with PKCS5 padding in two layers. The lower layer is raw byte
 * encrypt/decrypt taking the IV and key as strings. The upper layer is string helpers that supply
 * fixed constants and a text encoding: encryptData/decryptData use Base64, and
 * encryptLegacy/decryptLegacy use lowercase hex through the private converters. A value can only
 * be read back by the decrypt method that matches the method that encrypted it. Failures are
 * logged and reported through the return value rather than thrown, and each method has its own
 * fallback.
 */
package org.velreren.video.security;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES  encrypt/decrypt util
 */
public class AESUtil {
	private AESUtil(){};
	
	private static final String AES_MODE = "AES/CBC/PKCS5Padding";
	
	private static final String LEGACY_IVKEY = "";
	
	private static final String LEGACY_IVPARAM = "";
	
	private static final String AES_KEY = "";
	
	private static final String ALGORITHM_NAME = "AES";
	
	/** first argument is the IV, second argument is the key */
	public static byte[] encrypt(String ivKey, String ivParam, byte[] data) throws Exception {
		// The key bytes use the platform default charset; AES accepts only 16, 24 or 32 byte keys,
		// otherwise init throws.
		SecretKeySpec skeySpec = new SecretKeySpec(ivParam.getBytes(), ALGORITHM_NAME);
		Cipher cipher = Cipher.getInstance(AES_MODE);
		// CBC requires a 16-byte IV, so the first string must encode to exactly 16 bytes or init
		// throws.
		IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

		return cipher.doFinal(data);
	}
	
	/** first argument is the IV, second argument is the key */
	public static byte[] decrypt(String ivKey, String ivParam, byte[] data) throws Exception {
		// Key and IV must match those used to encrypt; a mismatch usually shows up as a padding
		// exception from doFinal.
		SecretKeySpec skeySpec = new SecretKeySpec(ivParam.getBytes(), ALGORITHM_NAME);
		Cipher cipher = Cipher.getInstance(AES_MODE);
		IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		
		return cipher.doFinal(data);
	}
	/**
	 * 
	 * @param value
	 * @return encrypted value, null when value is empty, or value itself when encrypt failed
	 */
	public static String encryptData(String value){
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		
		try {
			// The same constant serves as both IV and key.
			byte[] encryptData = encrypt(AES_KEY, AES_KEY, value.getBytes());
			// NO_PADDING drops trailing '=', NO_WRAP omits line breaks, and 8 is the value of
			// Base64.URL_SAFE, so '-' and '_' replace '+' and '/'.
			byte[] result = Base64.encode(encryptData, Base64.NO_PADDING | Base64.NO_WRAP | 8);
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On failure the input comes back unchanged, so a non-null result does not by itself prove
		// the text was encrypted.
		return value;
	}
	
	/**
	 * 
	 * @param value
	 * @return decrypted value or null when decrypt failed
	 */
	public static String decryptData(String value){
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		
		try {
			// Uses the same flags as encryptData; malformed Base64 throws
			// IllegalArgumentException, which is caught and yields null.
			byte[] decodeData = Base64.decode(value, Base64.NO_PADDING | Base64.NO_WRAP | 8);
			byte[] result = decrypt(AES_KEY, AES_KEY, decodeData);
			return new String(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/** 只用于兼容历史数据 */
	public static String encryptLegacy(String data){
		String encrypted = "";
		try {
			byte[] encryptData = encrypt(LEGACY_IVKEY, LEGACY_IVPARAM, data.getBytes());
			encrypted = bytesToHexString(encryptData);
		} catch (Exception e) {
			// On any failure, including null data, the input is returned as-is.
			encrypted = data;
			e.printStackTrace();
		}
		return encrypted;
	}

	/** 只用于兼容历史数据 */
	public static String decryptLegacy(String data) {
		String decrypted = null;
		try {
			// Any failure in hex parsing or decryption is caught and leaves the result null.
			byte[] decryptData = decrypt(LEGACY_IVKEY, LEGACY_IVPARAM, hexStringToBytes(data));
			decrypted = new String(decryptData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}

	/**
	 * Each byte becomes two lowercase hex digits: byte -1 gives 255 and so "ff", and byte 10 gives
	 * "a", padded to "0a". An empty or null array returns null.
	 */
	private static String bytesToHexString(byte[] src) {
		if (src == null || src.length <= 0)
			return null;

		String str = "";
		for (int i = 0; i < src.length; i++) {
			String hex = Integer.toHexString(src[i] & 0xFF);
			if (hex.length() < 2)
				str += 0;
			str += hex;
		}
		return str;
	}

	/**
	 * Upper-casing lets the lowercase output of bytesToHexString parse. Characters are read in
	 * pairs, so an odd trailing character is ignored: "0aff" becomes bytes 0x0A and 0xFF.
	 */
	private static byte[] hexStringToBytes(String src) {
		if (src == null || src.equals(""))
			return null;

		src = src.toUpperCase();
		byte[] result = new byte[src.length() / 2];
		char[] hexChars = src.toCharArray();

		for (int i = 0; i < result.length; i++) {
			int pos = i * 2;
			// High nibble shifted left 4 and ORed with the low nibble: "FF" gives 15<<4 | 15 =
			// 255, stored as byte -1.
			result[i] = (byte) (charToByte(hexChars[pos]) << 4 | 0xFF & charToByte(hexChars[(pos + 1)]));
		}

		return result;
	}
	
	private static byte charToByte(char c) {
		// Returns the digit's index in the table; a non-hex character gives -1.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
