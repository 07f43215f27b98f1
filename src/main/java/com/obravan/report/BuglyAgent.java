package com.obravan.report;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.config.ConfigManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import org.json.JSONObject;

public class BuglyAgent {

    private static final String TAG = "ENJOY_GAME";

    private static boolean isInit = false;

    public static void initSDK(Context applicationContext) {

        JSONObject cfg = ConfigManager.getConfig(applicationContext);
        // A missing BUGLY section or an empty APP_ID leaves the SDK uninitialised. It is not an
        // error.
        JSONObject bcfg = cfg.optJSONObject("BUGLY");

        String appid = "";
        if (null != bcfg) {
            appid = bcfg.optString("APP_ID");
        }

        if (!TextUtils.isEmpty(appid)) {
            // 初始化Bugly SDK
            CrashReport.initCrashReport(applicationContext.getApplicationContext(), appid, false);
            // The flag is set only after initCrashReport returns, so the post methods drop reports
            // until Bugly is running.
            isInit = true;

            Log.d(TAG, "Bugly Init : " + appid);
        }
    }

    /**
     * Post a caught exception to the bugly server
     *
     * @param category 错误日志类型
     * @param errorType the exception type
     * @param errorMessage the exception message
     * @param errorStack the stacktrace of exception
     */
    public static void postException(final int category, final String errorType, final String errorMessage,
                                     final String errorStack) {
        // This check repeats the one in the five-argument overload. Either entry point drops the
        // report when Bugly was never initialised.
        if (!isInit) {
            Log.w(TAG, "Bugly Not Init.");
            return;
        }

        postException(category, errorType, errorMessage, errorStack, null);
    }

    /**
     * Post a caught exception to the bugly server
     *
     * @param category 错误日志类型
     * @param errorType the exception type
     * @param errorMessage the exception message
     * @param errorStack the stacktrace of exception
     * @param extras the extra info map of exception
     */
    public static void postException(final int category, final String errorType, final String errorMessage,
                                     final String errorStack, final Map<String, String> extras) {
        if (!isInit) {
            Log.w(TAG, "Bugly Not Init.");
            return;
        }

        CrashReport.postException(category, errorType, errorMessage, errorStack, extras);
    }
}
