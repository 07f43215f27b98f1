/*
 * Returns a random identifier that persists across calls and restarts, caching it in the static
 * _uuid after the first success. getUUID looks in a data file under FileUtils' game data path
 * first, then in a private SharedPreferences file, and returns the first non-empty value, trimmed.
 * Only when both are empty does it generate a new value and write it to both stores. A value found
 * in one store is not copied into the other.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.obravan.app.GameApplication;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Store Random UUID
 * 
 */
public class UUIDUtils {

	private static final String TAG = "ENJOY_GAME";

	private static final String PREFS_FILE = "device_id.xml";

	private static final String DATA_FILE = "device.dat";

	private static final String PREFS_DEVICE_ID = "device_id";

	/**
	 * Null until a lookup succeeds; after a failed call it stays null, so the next call searches
	 * the stores again.
	 */
	private static String _uuid = null;
	
	
	public static String getUUID() {

		if (_uuid != null) {
			return _uuid;
		}
		try {

			// The data file is read before the preferences, so when both hold an id, the file's
			// value wins.
			String id = readFromStorage();

			// If Storage has id
			if (StrUtils.isNotEmpty(id)) {
				_uuid = id.trim();
				return _uuid;
			}

			id = readFromSharedPreferences();

			// If SharedPref has id
			if (StrUtils.isNotEmpty(id)) {
				_uuid = id.trim();
				return _uuid;
			}

			// None-Cache, Generate one to store
			if (StrUtils.isEmpty(id)) {
				id = getRandomUUID();
			}

			// Preferences are written before the file; apply() commits asynchronously, while the
			// file write goes through FileUtils.
			saveToSharedPreferences(id);
			saveToStorage(id);

			_uuid = id;
			return _uuid;

		} catch (Exception e) {

			// On any exception the method returns null instead of an id.
			Log.e(TAG, "getUUID Fail => " + e, e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get Compress RandomUUID String
	 * 
	 * @return String
	 */
	public static String getRandomUUID() {
		final UUID uuid = UUID.randomUUID();
		final ByteBuffer bb = ByteBuffer.allocate(16);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		// Flags 3 combine Base64.NO_PADDING and NO_WRAP, so the 16 bytes (128 bits) encode to 22
		// characters with no '=' and no newline.
		return Base64.encodeToString(bb.array(), 3).trim();
	}

	/**
	 * Save UUID into SharePreferences
	 * 
	 * @param id
	 */
	private static void saveToSharedPreferences(String id) {
		final SharedPreferences pref = GameApplication.getInstance()
				.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFS_DEVICE_ID, id);
		editor.apply();
	}

	/**
	 * Read UUID from SharePreferences
	 * 
	 * @return id
	 */
	private static String readFromSharedPreferences() {

		final SharedPreferences pref = GameApplication.getInstance()
				.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		return pref.getString(PREFS_DEVICE_ID, null);
	}

	/**
	 * Read UUID from System SDCard Path
	 * 
	 * @return id
	 */
	private static String readFromStorage() {

		String path = FileUtils.getSDCardGameDataPath();

		if (TextUtils.isEmpty(path)) {
			return null;
		}

		File file = new File(path + File.separatorChar + DATA_FILE);

		String id = FileUtils.readTextFile(file);
		return id;
	}

	/**
	 * Write UUID into System SDCard Path
	 * 
	 * @param id
	 */
	private static void saveToStorage(String id) {

		String path = FileUtils.getSDCardGameDataPath();

		if (TextUtils.isEmpty(path)) {
			return;
		}

		path += File.separatorChar + DATA_FILE;

		FileUtils.writeToFile(path, id);

	}
}
