/*
 * Holds process-wide game settings in mutable static fields and offers static helpers around them.
 * It stores and reads long values in a shared preference file, picks error strings by the
 * platform's default country, and reports the plugin and SDK versions. It also builds the plugin
 * APK path, derives a device identifier from the phone's device ID or else an MD5 digest of the
 * Wi-Fi MAC, and appends form-encoded query parameters to URLs. The static fields start empty and
 * are shared by every caller, so a read before anything assigns them sees an empty string, and
 * getPluginApkPath depends on PLUGIN_FILE_NAME having been set first.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class GameConfigs {
	
	//获取基础配置信息
    public static final String VERSION = "9.1.0";
    /**
     * Ends with the parameter name and its equals sign, so callers append the game id directly
     * with no extra separator.
     */
    public static final String GET_BASE_INFO = "http://apisgame.iqiyi.com/sdk/android/GameInfo/info?game_id=";
    public static final String GAME = "game";
    /**
     * These game fields are mutable and shared across the process; each stays empty until other
     * code assigns it.
     */
    public static String GAMEID = "";
    public static String QIPU_ID = "";
    public static String GAME_TYPE = "";
    public static String GAME_NAME = "";
    //游戏详情
    public static String OP_WAY = "";
    /**
     * Starts false, and nothing in this class resets it once set.
     */
    public static boolean isDoLoginAction = false;//记录是否走了登录
    /**
     * Base name used by getPluginApkPath; with the default empty value the path ends in "/.apk".
     */
    public static String PLUGIN_FILE_NAME = "";
    public static boolean showMsgTips = true;

    /**
     * apply updates memory at once and writes to disk asynchronously, so a failed disk write is
     * not reported to the caller. MODE_MULTI_PROCESS makes getSharedPreferences reload the file
     * when another process has changed it.
     */
    public static void setSoLastModifiedTime(Context context, String key, long value){
        SharedPreferences preferences = context.getSharedPreferences(GameConstants.PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Reads from the same preference file that setSoLastModifiedTime writes; a key never stored
     * yields 0.
     */
    public static long getSoLastModifiedTime(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences(GameConstants.PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        return preferences.getLong(key, 0);
    }

    public static String getSpaceErrorString(){
        // Only the Taiwan country setting gets the Traditional Chinese text; every other country
        // falls through to Simplified Chinese.
        if(GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan){
            return "SD卡存儲空間不足";
        }
        return "SD卡存储空间不足";
    }

    public static String getUnPermissionString(){
        // Same country check as getSpaceErrorString, choosing Traditional or Simplified Chinese.
        if(GamePlatformConstans.defaultCountry == GamePlatformConstans.Country.Taiwan){
            return "取消了授權";
        }
        return "取消了授权";
    }

    public static String getPluginApkPath(){
        // Joins the plugin directory with PLUGIN_FILE_NAME and ".apk"; for example, directory
        // /data/p and name demo give /data/p/demo.apk.
        return GamePluginManager.getPluginPath() + "/" + PLUGIN_FILE_NAME + ".apk";
    }

    public static String getPluginVersion(){
        String version;
        version = GameConfigs.VERSION;
        return version;
    }

    public static String getSdkVersion(){
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to VERSION.
        if(TextUtils.isEmpty(GamePlatformConstans.SDKVERSION)){
            return GameConfigs.VERSION;
        }
        return GamePlatformConstans.SDKVERSION;
    }

    /**
     * Falls back to the MAC digest only when the device ID is null or empty. Because
     * getMD5MacAdress hashes even an empty MAC, the result is empty only when MD5 itself is
     * unavailable.
     */
    public static String getQiYiID(Context context) {
        String id = "";
        String s1 = getPhoneImei(context);
        if (!TextUtils.isEmpty(s1))
            id = s1;
        else {
            String s2 = getMD5MacAdress(context);
            if (!TextUtils.isEmpty(s2))
                id = s2;
        }
        return id;
    }

    public static String getPhoneImei(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getMD5MacAdress(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        String mac = info.getMacAddress();
        String originalMac = "";
        // A null MAC leaves originalMac empty, so the result is the digest of the empty string
        // rather than an empty value.
        if(mac != null){
            // For example, aa:bb:cc:dd:ee:ff is hashed as AABBCCDDEEFF.
            originalMac = mac.replace(":", "").toUpperCase();
        }
        return stringToMd5(originalMac);
    }

    /**
     * Hashes the bytes in the platform default charset and renders the 16-byte digest as 32
     * lowercase hex characters; returns an empty string if MD5 is unavailable.
     */
    public static String stringToMd5(String str) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String msg = str;
            md5.update(msg.getBytes());
            byte[] byteDigest = md5.digest();
            int i;
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < byteDigest.length; offset++) {
                i = byteDigest[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints as ff rather
                // than a sign-extended value.
                if (i < 0)
                    i += 256;
                // Pads values below 16, so 10 becomes 0a and every byte takes exactly two
                // characters.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends each entry whose value is non-null as key=value, with both parts UTF-8 form-encoded.
     * It joins with ? when url has none and with & otherwise; for example, url a?x=1 with {b: "c
     * d"} gives a?x=1&b=c+d. A null or empty map, or one with only null values, returns url
     * unchanged.
     */
    public static String getUrlWithParams(String url, Map<String, String> params) {
        StringBuilder params2 = new StringBuilder();
        if (params != null && params.size() > 0) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (null == entry.getValue()) {
                        continue;
                    }
                    params2.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    params2.append('=');
                    params2.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    params2.append('&');
                }
            } catch (UnsupportedEncodingException exception) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException("Encoding not supported: " + "UTF-8", exception);
            }
            // all values may have been skipped
            if (params2.length() > 0) {
                if (url.indexOf("?") == -1) {
                    // The substring drops the trailing & that the loop leaves after the last pair.
                    url = url + "?" + params2.substring(0, params2.length() - 1);
                } else {
                    url = url + "&" + params2.substring(0, params2.length() - 1);
                }
            }
        }
        return url;
    }
}
