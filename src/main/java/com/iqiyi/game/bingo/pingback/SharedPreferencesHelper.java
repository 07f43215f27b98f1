/*
 * Wraps Android SharedPreferences files by name and caches one helper per file name in a static
 * map, so getInstance hands back the same object, and its single editor, for repeated requests.
 * The typed get and put methods ignore null or empty keys, returning null, 0 or false, and every
 * put commits at once. The methods that take a Context and a file name work on that file directly
 * rather than on the wrapped one. They store a year, month and day used to detect a new day, a
 * show counter under ActiveTimes, and a per-file boolean show flag.
 */
package com.iqiyi.game.bingo.pingback;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.Time;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesHelper {
    /**
     * Key names exposed as constants; this class never reads them itself.
     */
    public static final String UUID = "UUID";
    public static final String RANDOM = "RANDOM";
    public static final String SIGN = "SIGN";
    public static final String PHONE_VERIFY = "PHONE_VERIFY";
    public static final String IDVERIFY = "IDVERIFY";
    public static final String OPEN_UDID = "OPEN_UDID";

    public static class SharedPreferencesHelperContainer{
        /**
         * Keyed by preference file name, and entries are never removed, so each helper stays
         * cached for the life of the process.
         */
        public static Map<String, SharedPreferencesHelper> spHelperMap = new HashMap<String, SharedPreferencesHelper>();
    }

    public static final String PREFERENCE_NAME = "SETTING";
    
    private static SharedPreferencesHelperContainer spHelperContainer;

    private SharedPreferences sp;
    /**
     * One editor reused by every put and by clear, each of which commits right after its change.
     */
    private SharedPreferences.Editor editor;
    

    /**
     * context is used only on the first request for a name; later calls return the cached helper
     * whatever context is passed.
     */
    public static SharedPreferencesHelper getInstance(Context context, String preferenceName){
        if(!SharedPreferencesHelperContainer.spHelperMap.containsKey(preferenceName)){
            SharedPreferencesHelper spHelper = new SharedPreferencesHelper(context, preferenceName);
        	SharedPreferencesHelperContainer.spHelperMap.put(preferenceName, spHelper);
        	return spHelper;
        }else{
        	return SharedPreferencesHelperContainer.spHelperMap.get(preferenceName);
        }
       
    }
    
    public void clear(){
    	// Removes every key in this helper's file, not just the ones written through it.
    	editor.clear().commit();
    }
    
    public SharedPreferencesHelper(Context c, String str) {
        // Mode 0 is Context.MODE_PRIVATE.
        sp = c.getSharedPreferences(str, 0);
        editor = sp.edit();
    }

    public String getStringValue(String key) {
        // A missing key also yields null, so callers cannot tell an empty key from an absent
        // entry.
        if (key == null || key.equals("")) {
            return null;
        }
        return sp.getString(key, null);
    }

    public void putStringValue(String key, String value) {
        if (key == null || key.equals("")) {
            return;
        }
        editor.putString(key, value);
        editor.commit();
    }

    public void putIntValue(String key, int i) {
        if (key == null || key.equals("")) {
            return;
        }
        editor.putInt(key, i);
        editor.commit();
    }

    /**
     * Returns 0 both for a missing key and for a stored 0.
     */
    public int getIntValue(String key) {
        if (key == null || key.equals("")) {
            return 0;
        }
        return sp.getInt(key, 0);
    }

    public void putLongValue(String key, long i) {
        if (key == null || key.equals("")) {
            return;
        }
        editor.putLong(key, i);
        editor.commit();
    }

    public long getLongValue(String key) {
        if (key == null || key.equals("")) {
            return 0;
        }
        return sp.getLong(key, 0);
    }

    public void putBooleanValue(String key, boolean value) {
        // Same guard as the string and number methods, written with TextUtils.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBooleanValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        return sp.getBoolean(key, false);
    }

    /**
     * 判断是否是新的一天
     * @param context
     * @return
     */
    public boolean isAnotherDay(Context context, String preferenceName) {
        // Reads year, month and date from the file named preferenceName, not from the wrapped
        // file, and compares them with the current local time.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        // Time.month counts from 0, so adding 1 matches the 1 to 12 values saveTimeAndUID stores.
        int month = (t.month) + 1;
        int date = t.monthDay;

        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);
        int year1 = sharedPreferences.getInt("year", 0);
        int month1 = sharedPreferences.getInt("month", 0);
        int date1 = sharedPreferences.getInt("date", 0);
        // 0 is the default for an absent key, so any missing field means no day has been saved
        // yet.
        if (year1 == 0 || month1 == 0 || date1 == 0) {
            return true;
        }
        // Checks the stored year first, then, if it is not smaller, the stored month, then the
        // stored day of month; the first stored value smaller than now returns true, and equal
        // values in all three return false.
        if (year1 < year) {
            return true;
        } else {
            if (month1 < month) {
                return true;
            } else {
                if (date1 < date) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存当前的年、月、日
     * @param context
     */
    public void saveTimeAndUID(Context context, String preferenceName) {
        // Writes the same three keys isAnotherDay reads, to the file passed in; after this runs,
        // isAnotherDay returns false for the rest of today.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = (t.month) + 1;
        int date = t.monthDay;

        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("year", year);
        editor.putInt("month", month);
        editor.putInt("date", date);
        editor.commit();
    }

    /**
     * 保存展示次数
     * @param context
     * @param times
     */
    public void saveShowTimes(Context context, String preferenceName, int times) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites the count without incrementing, so callers pass the new total.
        editor.putInt("ActiveTimes", times);
        editor.commit();
    }

    public int getShowTimes(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        int times = 0;
        // 0 when nothing has been saved.
        times = sharedPreferences.getInt("ActiveTimes", 0);
        return times;
    }

    /**
     * The file name doubles as the key, so each flag sits in its own file under its own name.
     */
    public static void saveActivityShowRecord(Context context, String preferenceName) {

        if(context == null){
            return;
        }

        if(TextUtils.isEmpty(preferenceName)){
            return;
        }

        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(preferenceName, true);
        editor.commit();
    }

    public static boolean getActivityShowRecord(Context context, String preferenceName) {
        if(context == null){
            return false;
        }

        if(TextUtils.isEmpty(preferenceName)){
            return false;
        }

        boolean isShow = false;
        SharedPreferences sharedpreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // A value under this key that is not a boolean makes getBoolean throw, and the catch turns
        // that into false.
        try {
            isShow = sharedpreferences.getBoolean(preferenceName, false);
        }catch (Exception e){

        }
        return isShow;
    }
}
