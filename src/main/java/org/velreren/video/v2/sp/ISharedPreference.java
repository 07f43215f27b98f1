/*
 * Declares typed get and put operations addressed by a preference file name and a key, each given
 * a Context, so one implementation can serve any file the library uses. Every getter takes the
 * value to return when the key is absent.
 */
package org.velreren.video.v2.sp;

import android.content.Context;

/**
 * Preference storage of the device-id library.
 */
public interface ISharedPreference {

    void putString(Context context, String spName, String key, String value);

    void putInt(Context context, String spName, String key, int value);

    void putLong(Context context, String spName, String key, long value);

    void putBoolean(Context context, String spName, String key, boolean value);

    void putFloat(Context context, String spName, String key, float value);

    String getString(Context context, String spName, String key, String defaultValue);

    int getInt(Context context, String spName, String key, int defaultValue);

    long getLong(Context context, String spName, String key, long defaultValue);

    boolean getBoolean(Context context, String spName, String key, boolean defaultValue);

    /**
     * Unlike the other getters, this one returns a boxed Float while taking a primitive default.
     */
    Float getFloat(Context context, String spName, String key, float defaultValue);

}
