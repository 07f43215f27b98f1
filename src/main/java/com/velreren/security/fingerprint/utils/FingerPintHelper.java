/*
 * Static state shared across the app: the backup-IP flag that DFPDNSPolicyImpl checks before
 * resolving, and public fingerprint fields set by other code.
 */
package com.velreren.security.fingerprint.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class FingerPintHelper {

    private static boolean isUseBackUpIp = false;

    //指纹相关字段，外面需要使用
    public static String ttl;
    public static String expirtTime;
    public static long lastSaveTime;
    public static String dfp;
    public static String dim;
    public static JSONObject liteDim;

    private FingerPintHelper(){
    }

    public static boolean isUseBackUpIp() {
        return isUseBackUpIp;
    }

    public static void setIsUseBackUpIp(boolean isUseBackUpIp) {
        FingerPintHelper.isUseBackUpIp = isUseBackUpIp;
    }

    public static String getCachedDFP() {
        // The stored dfp is returned only while it is non-empty and FingerPrintUtils.isDfpExpired
        // says it is still valid; otherwise an empty string is returned.
        if (TextUtils.isEmpty(dfp) || FingerPrintUtils.isDfpExpired(ttl, expirtTime, lastSaveTime)) {
            return "";
        }
        return dfp;
    }

    public static String getCachedDim(){
        return dim;
    }
}
