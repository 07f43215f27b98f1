package com.velreren.security.fingerprint.utils;

import android.content.Context;
import android.util.Log;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.wrapper.sp.FpSpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the fingerprint library: the request's signature, the expiry rule, the cloud IPs
 * and the library's files.
 */
public class FingerPrintUtils {

    private static final String TAG = "FingerPrint";

    /** The signature key shared with the fingerprint server is not in the tree. */
    private static final String HMAC_KEY_PLACEHOLDER = "HMAC_KEY_PLACEHOLDER";

    private static final String KEY_CLOUD_IP_NUM = "cloud_ip_num";
    private static final String KEY_CLOUD_IP = "cloud_ip_";

    public static boolean isEmpty(String str) {
        return FpStringUtils.isEmpty(str);
    }

    public static int parseInt(String str) {
        return FpStringUtils.parseInt(str);
    }

    public static long parseLong(String str) {
        return FpStringUtils.parseLong(str, 0L);
    }

    /** HmacSHA256 of the UTF-8 text, as lowercase hex; "" on error. */
    public static String calcHmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(HMAC_KEY_PLACEHOLDER.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes("UTF-8"))) {
                // The 0xff mask keeps a negative byte from printing sign-extended; each byte gives
                // two digits, 64 in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            printStackTrace(e);
            return "";
        }
    }

    /**
     * Expired when now has reached expireAt (ms since the epoch), or when ttl (ms) is above 0 and
     * has passed since lastSaveTime. A value that doesn't parse is left out.
     */
    public static boolean isDfpExpired(String ttl, String expireAt, long lastSaveTime) {
        long now = System.currentTimeMillis();
        long expire = FpNumConvertUtils.parseLong(expireAt, 0L);
        long live = FpNumConvertUtils.parseLong(ttl, 0L);
        // A fingerprint saved 90000 ms ago with ttl 60000 is expired even when expireAt is still
        // ahead.
        return (expire > 0 && now >= expire) || (live > 0 && now - lastSaveTime >= live);
    }

    public static void printStackTrace(Throwable e) {
        Log.w(TAG, e);
    }

    public static int getCloudIpNum(Context context) {
        // A missing or unparsable count reads as 0.
        return FpNumConvertUtils.parseInt(FpSpHelper.get(context, KEY_CLOUD_IP_NUM, "0"), 0);
    }

    public static void setCloudIpNum(Context context, int num) {
        FpSpHelper.set(context, KEY_CLOUD_IP_NUM, String.valueOf(num));
    }

    public static void setCloudIp(Context context, List<String> ips) {
        for (int i = 0; i < ips.size(); i++) {
            // Only indices 0 to size-1 are written; entries from a longer earlier list are not
            // removed, and the count is kept apart by setCloudIpNum.
            FpSpHelper.set(context, KEY_CLOUD_IP + i, ips.get(i));
        }
    }

    public static String getCloudIp(Context context, int index) {
        // null when no IP was saved at that index.
        return FpSpHelper.get(context, KEY_CLOUD_IP + index, null);
    }

    /** No list of cloud IPs is published to this library: it fails with no list. */
    public static void getCloudIpList(Callback<List<String>> callback) {
        // Calls back at once on the caller's thread, with null.
        callback.onFailed(null);
    }

    /** Appends a line (time, type, data, message) to files/finger/error.log. */
    public static void saveErrDateToFile(Context context, String data, int type, String msg) {
        // One tab-separated line per call, with the time in ms since the epoch.
        String line = System.currentTimeMillis() + "\t" + type + "\t" + data + "\t" + msg + "\n";
        // logError is false here, so a failure to write the error log doesn't call back into
        // itself.
        savaToFile(context, context.getFilesDir() + File.separator + "finger", "error.log", line, true, false, null);
    }

    /** Writes (or appends) data to dirPath/fileName; a failure is logged to the error file when logError. */
    public static void savaToFile(Context context, String dirPath, String fileName, String data, boolean append, boolean logError, String dfp) {
        File dir = new File(dirPath);
        // The result of mkdirs is not checked; a missing directory shows up as the open failing.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), append)) {
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            printStackTrace(e);
            if (logError) {
                saveErrDateToFile(context, dfp, 2, "save file failed " + e.getMessage());
            }
        }
    }
}
