/*
 * Builds event records that share a device, app and user header and passes them to EventReporter:
 * reportNow goes through reportSync for immediate posting, reportLater through reportAsync for
 * file storage and batch upload. Caller parameters go under a key that depends on their type: "pm"
 * for a string map, "pa" for string varargs or a JSONArray, and "po" for a JSONObject. Every
 * report overload returns silently when EventReporter is disabled, and it logs and discards any
 * exception.
 */
package com.obravan.report;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.account.GameUserProfile;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.GameStatistics;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.NetworkUtils;
import com.obravan.sdk.common.utils.UUIDUtils;
import com.obravan.updater.UpdateHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporter {
    /**
     * Event ids written to the "eid" field.
     */
    public final static int EVENT_LAUNCH = 1;
    public final static int EVENT_EXIT = 2;
    public final static int EVENT_LOGIN = 11;
    public final static int EVENT_LOGOUT = 12;
    public final static int EVENT_PAY = 100;
    public final static int EVENT_AD = 101;
    private final static String TAG = "ENJOY_REPORT";

    public static void reportNow(int eventId, Map<String, String> params) {
        report(true, eventId, params);
    }

    public static void reportNow(int eventId, String... params) {
        report(true, eventId, params);
    }

    public static void reportNow(int eventId, JSONObject params) {
        report(true, eventId, params);
    }

    public static void reportNow(int eventId, JSONArray params) {
        report(true, eventId, params);
    }

    public static void reportLater(int eventId, Map<String, String> params) {
        report(false, eventId, params);
    }

    public static void reportLater(int eventId, String... params) {
        report(false, eventId, params);
    }

    public static void reportLater(int eventId, JSONObject params) {
        report(false, eventId, params);
    }

    public static void reportLater(int eventId, JSONArray params) {
        report(false, eventId, params);
    }

    /**
     * Entries with an empty or null key or value are skipped; "pm" is still added as an empty
     * object when every entry is filtered out.
     */
    private static void report(boolean sync, int eventId, Map<String, String> params) {
        if (!EventReporter.isEnabled()) {
            return;
        }

        try {
            JSONObject json = getReportJson(eventId);

            if (params != null && !params.isEmpty()) {
                JSONObject tmp = new JSONObject();

                String key;
                String value;
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();

                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        tmp.put(key, value);
                    }
                }

                json.put("pm", tmp);
            }

            if (sync) {
                EventReporter.reportSync(json);
            } else {
                EventReporter.reportAsync(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "Report Error => " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * The strings are stored in order as a JSON array under "pa".
     */
    public static void report(boolean sync, int eventId, String... params) {
        if (!EventReporter.isEnabled()) {
            return;
        }

        try {
            JSONObject json = getReportJson(eventId);

            if (params != null && params.length > 0) {
                JSONArray param = new JSONArray();

                for (String p : params) {
                    param.put(p);
                }

                json.put("pa", param);
            }

            if (sync) {
                EventReporter.reportSync(json);
            } else {
                EventReporter.reportAsync(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "Report Error => " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * The caller's object is nested as-is under "po".
     */
    public static void report(boolean sync, int eventId, JSONObject params) {
        if (!EventReporter.isEnabled()) {
            return;
        }

        try {
            JSONObject json = getReportJson(eventId);

            if (params != null) {
                json.put("po", params);
            }

            if (sync) {
                EventReporter.reportSync(json);
            } else {
                EventReporter.reportAsync(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "Report Error => " + e, e);
            e.printStackTrace();
        }
    }

    public static void report(boolean sync, int eventId, JSONArray params) {
        if (!EventReporter.isEnabled()) {
            return;
        }

        try {
            JSONObject json = getReportJson(eventId);

            if (params != null) {
                json.put("pa", params);
            }

            if (sync) {
                EventReporter.reportSync(json);
            } else {
                EventReporter.reportAsync(json);
            }
        } catch (Exception e) {
            Log.e(TAG, "Report Error => " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * "eid", "cid", "sid", "osv", "vc" and "vg" are always present; the other fields appear only
     * when a value is available. "vo" is added only when the OTA version differs from the version
     * code, and "vr" only when it is positive and differs from "vg". For example, vg 40 and vr 42
     * add both fields, while vr 0 adds only "vg".
     */
    public static JSONObject getReportJson(int eventId) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("eid", eventId);
        json.put("cid", BaseUtils.getCPID(GameApplication.getInstance()));
        json.put("sid", App.getSessionId());

        String did = BaseUtils.getDid(GameApplication.getInstance());
        if (!TextUtils.isEmpty(did)) {
            json.put("did", did);
        }

        String uuid = UUIDUtils.getUUID();
        if (!TextUtils.isEmpty(uuid)) {
            json.put("uuid", uuid);
        }

        json.put("osv", Build.VERSION.SDK_INT);

        if (!TextUtils.isEmpty(Build.BRAND)) {
            json.put("mb", Build.BRAND);
        }

        if (!TextUtils.isEmpty(Build.MODEL)) {
            json.put("mm", Build.MODEL);
        }

        int nt = NetworkUtils.getNetworkType();
        if (nt > 0) {
            json.put("nt", nt);
        }

        String no = NetworkUtils.getNetworkOperatorName();
        if (!TextUtils.isEmpty(no)) {
            json.put("no", no);
        }

        GEOInfo geoInfo = GEOUtils.getLatestLocation(GameApplication.getInstance());
        if (geoInfo != null && geoInfo.getCityCode() > 0) {
            json.put("ct", geoInfo.getCityCode());
        }

        int vc = BaseUtils.getVersionCode(GameApplication.getInstance());
        int vo = BaseUtils.getOTAVersion(GameApplication.getInstance());

        json.put("vc", vc);

        if (vo != vc) {
            json.put("vo", vo);
        }

        int vg = BaseUtils.getCurrentGameVersion(GameApplication.getInstance());
        int vr = UpdateHelper.getGameResourceVersion();

        json.put("vg", vg);

        if (vr > 0 && vr != vg) {
            json.put("vr", vr);
        }

        // "mid" comes from GameActivity.s_uid when it parses as a positive long. When it is empty,
        // not numeric (such as "abc") or not positive, the current profile's userId is used, and
        // the field is left out if that is not positive either.
        long mid = 0;
        if (!TextUtils.isEmpty(GameActivity.s_uid)) {
            try {
                mid = Long.parseLong(GameActivity.s_uid);
            } catch (Exception e) {
                mid = 0;
            }
        }

        if (mid <= 0) {
            GameUserProfile profile = GameUserProfile.getCurrentProfile();
            mid = (profile != null ? profile.userId : 0);
        }

        if (mid > 0) {
            json.put("mid", mid);
        }

        return json;
    }

    /**
     * Posts on the calling thread with 3-second timeouts, ignores the reply, has no file fallback
     * and skips the isEnabled check. "pa" holds the "lc" value (default 1) and "trt" divided by
     * 1000, so a "trt" of 125000 is sent as 125.
     */
    public static void reportEventExit() {
        try {
            JSONObject json = getReportJson(EVENT_EXIT);

            JSONObject gameStatistics = GameStatistics.getCurStatistics();
            if (gameStatistics != null) {
                JSONArray param = new JSONArray();

                param.put(gameStatistics.optLong("lc", 1));
                param.put(gameStatistics.optLong("trt", 0) / 1000);

                json.put("pa", param);
            }

            HttpUtils_2.doPost(Hosts.getEventReportUrl(), 3000, 3000, json);
        } catch (Exception e) {
            Log.e(TAG, "reportEventExit Error => " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * Accepted events go out at once as four strings in "pa": event code, ad type, ad event, and
     * adData, or "" when adData is null or empty.
     */
    public static void reportAdEvent(int eventCode, int adType, int adEvent, String adData) {
        // Only these ad types are reported
        boolean support = (adType == 0 || adType == 3
                || adType == 4 || adType == 6);

        if (!support) {
            return;
        }

        reportNow(EVENT_AD, String.valueOf(eventCode), String.valueOf(adType), String.valueOf(adEvent),
                (TextUtils.isEmpty(adData) ? "" : adData));
    }
}
