/*
 * Reads and writes typed values in a SharedPreferences file chosen per call by name and opened in
 * private mode. Every write commits with apply(). If a typed int, long, boolean or float write
 * throws, the value is stored as its decimal string instead. The typed getters mirror this: on
 * ClassCastException they reread the key as a string and parse it, so values written either way
 * read back through the same getter.
 */
package org.velreren.video.v2.sp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceImpl implements ISharedPreference {
	@Override
	public void putString(Context context, String spName, String key, String value) {
		try {
			// apply() updates the in-memory copy at once and persists to disk in the background,
			// so a read right after this sees the new value.
			getEditor(context, spName).putString(key, value).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void putInt(Context context, String spName, String key, int value) {
		try {
			getEditor(context, spName).putInt(key, value).apply();
		}catch (Exception e) {
			// Stores the text form, e.g. 42 becomes "42", which getInt later parses back.
			getEditor(context, spName).putString(key, String.valueOf(value)).apply();
		}
	}

	@Override
	public void putLong(Context context, String spName, String key, long value) {
		try {
			getEditor(context, spName).putLong(key, value).apply();
		} catch (Exception e) {
			getEditor(context, spName).putString(key, String.valueOf(value)).apply();
		}
	}

	@Override
	public void putBoolean(Context context, String spName, String key, boolean value) {
		try {
			getEditor(context, spName).putBoolean(key, value).apply();
		} catch (Exception e) {
			getEditor(context, spName).putString(key, String.valueOf(value)).apply();
		}
	}
	
	@Override
	public void putFloat(Context context, String spName, String key, float value) {
		try {
			getEditor(context, spName).putFloat(key, value).apply();
		} catch (Exception e) {
			getEditor(context, spName).putString(key, String.valueOf(value)).apply();
		}
	}
	
	@Override
	public String getString(Context context, String spName, String key, String defaultValue) {
		try {
			return getSharedPreferences(context, spName).getString(key, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	@Override
	public int getInt(Context context, String spName, String key, int defaultValue) {
		try {
			return getSharedPreferences(context, spName).getInt(key, defaultValue);
		} catch (ClassCastException e) {
			// Reached when the key exists with another type, such as a string from the fallback in
			// putInt; "17" parses to 17.
			try {
				String value = getSharedPreferences(context, spName).getString(key, String.valueOf(defaultValue));
				if (value != null) return Integer.parseInt(value);
			} catch (Exception ex) {
			}
			return defaultValue;
		}
	}

	@Override
	public long getLong(Context context, String spName, String key, long defaultValue) {
		try {
			return getSharedPreferences(context, spName).getLong(key, defaultValue);
		} catch (ClassCastException e) {
			try {
				String value = getSharedPreferences(context, spName).getString(key, String.valueOf(defaultValue));
				if (value != null) return Long.parseLong(value);
			} catch (Exception ex) {
			}
			return defaultValue;
		}
	}

	@Override
	public boolean getBoolean(Context context, String spName, String key, boolean defaultValue) {
		try {
			return getSharedPreferences(context, spName).getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			try {
				String value = getSharedPreferences(context, spName).getString(key, String.valueOf(defaultValue));
				// Boolean.parseBoolean never throws; any text other than "true", ignoring case,
				// yields false rather than the default.
				if (value != null) return Boolean.parseBoolean(value);
			} catch (Exception ex) {
			}
			return defaultValue;
		}
	}
	
	@Override
	public Float getFloat(Context context, String spName, String key, float defaultValue) {
		try {
			return getSharedPreferences(context, spName).getFloat(key, defaultValue);
		} catch (ClassCastException e) {
			try {
				String value = getSharedPreferences(context, spName).getString(key, String.valueOf(defaultValue));
				if (value != null) return Float.parseFloat(value);
			} catch (Exception ex) {
			}
			return defaultValue;
		}
	}

	private SharedPreferences.Editor getEditor(Context context, String spName) {
		return getSharedPreferences(context, spName).edit();
	}

	/**
	 * The platform returns one shared instance per file name, so the editor and reader calls here
	 * all see the same data.
	 */
	private SharedPreferences getSharedPreferences(Context context, String spName) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
}
