/*
 * Bridges to an optional helper class found by name at run time: init calls its static
 * init(Context) and records whether it returned 1, and getOAID then calls its static getOAID() and
 * caches a non-empty answer.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class OAIDHelper {
    private static final String TAG = "ENJOY_GAME";

    private static boolean isInit = false;
    private static Class<?> _oaidUtilsClass;

    private static String oaid;

    /**
     * Resets availability first, so a skipped or failed re-init disables getOAID; below Android 10
     * nothing is loaded. A missing class or method, or a null or non-integer result, is caught and
     * leaves it unavailable.
     */
    public static void init(Context context) {
        isInit = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        try {
            _oaidUtilsClass = Class.forName("com.lanlatia.sdk.oaid.OAIDUtils");
            Method m = _oaidUtilsClass.getMethod("init", Context.class);
            int initRet = (int) m.invoke(null, context);
            Log.d(TAG, "OAIDHelper Init Result => " + initRet);
            isInit = initRet == 1;
        } catch (Exception e) {
            Log.w(TAG, "OAIDHelper Unavailable.");
        }
    }

    static String getOAID() {
        if (!isInit || _oaidUtilsClass == null) return null;
        // A null or empty answer is not cached, so the next call asks the helper again.
        if (!TextUtils.isEmpty(oaid)) return oaid;
        try {
            Method m = _oaidUtilsClass.getMethod("getOAID");
            oaid = (String) m.invoke(null);
            return oaid;
        } catch (Exception e) {
            Log.e(TAG, "OAIDHelper getOAID Fail => " + e, e);
            e.printStackTrace();
        }
        return null;
    }

    static boolean isAvailable() {
        return isInit;
    }
}
