package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Global Utility
 */
public class Utils {

	private static final String TAG = "ENJOY_GAME";

	/**
	 * Load text from Assets Return Full string
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getFromAssets(Context ctx, String fileName) {

		BufferedReader reader = null;
		try {

			InputStreamReader is = new InputStreamReader(ctx.getResources()
					.getAssets().open(fileName));
			reader = new BufferedReader(is);
			StringBuilder readString = new StringBuilder();
			String currentLine;
			// Every line gets "\n" appended, including the last one. Line endings become "\n", and
			// a file without a final newline gains one.
			while ((currentLine = reader.readLine()) != null) {
				readString.append(currentLine);
				readString.append("\n");
			}
			return readString.toString();
		} catch (Exception e) {
			Log.e(TAG, "Utils.getFromAssets Error => " + fileName, e);
		} finally {

			IOUtils.close(reader);
		}

		// A missing asset or any read error returns null.
		return null;
	}

	/**
	 * Save config into config directory
	 * 
	 * @param key
	 * @param value
	 */
	public static void saveLocalConfig(String key, String value) {

		FileOutputStream outStream = null;
		// An empty key or value is ignored, and an existing file keeps its old content. An empty
		// value therefore cannot clear a config.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {

			return;
		}

		try {

			// The key is used as a file name in the app's private files directory. MODE_PRIVATE
			// replaces the old content rather than appending to it.
			outStream = GameApplication.getInstance().openFileOutput(key,
					Context.MODE_PRIVATE);
			// This uses the platform default charset. loadLocalConfig decodes with the same
			// default, so the two must be changed together.
			outStream.write(value.getBytes());

		} catch (Exception e) {

			Log.e(TAG, "Utils.saveLocalConfig Error => " + e + " : " + key);
		} finally {

			IOUtils.close(outStream);
		}
	}

	/**
	 * Read config string from config directory
	 * 
	 * @param key
	 * @return content
	 */
	public static String loadLocalConfig(String key) {

		FileInputStream inStream = null;
		ByteArrayOutputStream outStream = null;
		byte[] buffer = new byte[1024];
		int len = -1;
		try {

			// A key that was never saved throws here and returns null.
			inStream = GameApplication.getInstance().openFileInput(key);
			outStream = new ByteArrayOutputStream();
			while ((len = inStream.read(buffer)) != -1) {

				outStream.write(buffer, 0, len);
			}

			return outStream.toString();

		} catch (Exception e) {

			Log.e(TAG, "Utils.loadLocalConfig Error => " + e + " : " + key);

		} finally {

			IOUtils.close(outStream);
			IOUtils.close(inStream);
		}

		return null;
	}

	/**
	 * Save key-value into preferences
	 * 
	 * @param ctx
	 * @param fileName
	 * @param key
	 * @param value
	 */
	public static void savePreference(Context ctx, String fileName, String key,
			String value) {

		try {

			// A null value is stored as "". After that, readPreference returns "", not null; null
			// means the key was never saved or was removed.
			editPreference(ctx, fileName, key, value == null ? "" : value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remove Key from Preference
	 * 
	 * @param ctx
	 * @param fileName
	 * @param key
	 */
	public static void removePreference(Context ctx, String fileName, String key) {

		try {

			SharedPreferences.Editor editor = ctx.getSharedPreferences(
					fileName, Context.MODE_PRIVATE).edit();
			editor.remove(key);
			editor.apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read Value from Preferences
	 * 
	 * @param ctx
	 * @param file
	 * @param key
	 * @return value
	 */
	public static String readPreference(Context ctx, String file, String key) {

		try {

			SharedPreferences pref = ctx.getSharedPreferences(file,
					Context.MODE_PRIVATE);
			return pref.getString(key, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// Edit Preference
	private static void editPreference(Context ctx, String file, String key,
			String value) {

		SharedPreferences.Editor editor = ctx.getSharedPreferences(file,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);

		editor.apply();
	}

	/**
	 * Save Community UserTag
	 * 
	 * @param ctx
	 * @param tag
	 */
	public static void saveUserTag(Context ctx, String tag) {
		// The file and key names must match loadUserTag.
		savePreference(ctx, "member_info", "member_tag", tag);
	}

	/**
	 * Read CommunityUser tag
	 * 
	 * @return String
	 */
	public static String loadUserTag(Context ctx) {

		return Utils.readPreference(ctx, "member_info",
				"member_tag");
	}
	
	/**
	 * Print Debug Logger
	 * @param msg
	 */
	public static void debugLog(String msg) {
		debugLog(TAG, msg);
	}
	
	/**
	 * Print Debug Logger
	 * @param tag
	 * @param msg
	 */
	public static void debugLog(String tag, String msg) {
		// Callers still build the message string when debug mode is off.
		if (App.IS_DEBUG_MODE) {
			Log.d(tag, msg);
		}
	}
}
