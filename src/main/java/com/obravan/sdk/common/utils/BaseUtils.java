/*
 * Static helpers for an Android game SDK that read app identity from manifest meta-data, device
 * and network state, process and screen facts, and store small user and version records. Most
 * manifest reads go through getMetaDataInfo, and getCPID, getGameID and getAppKey throw
 * IllegalArgumentException when no value can be found. Several results are cached in static fields
 * set on first call: the IMEI, IDs, review, debug and main-process flags, the process name and the
 * user mode. Account info is DES-encrypted JSON written to the internal files directory and, when
 * available, to an SD-card game-data path, and read back SD card first.
 */
package com.obravan.sdk.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obravan.account.AccountInfo;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUtils {
    /**
     * Manifest meta-data keys; the Bundle values are read with get() and toString(), so numeric or
     * string meta-data values both work.
     */
    public static final String META_APPKEY = "OBRAVAN_APPKEY";
    public static final String META_CPID = "OBRAVAN_CPID";
    public static final String META_GAME_ID = "GAME_ID";
    public static final String META_GAME_VERSION = "GAME_VERSION";
    public static final String META_RELEASE_DATE = "RELEASE_DATE";
    public static final String META_OPPO_ID = "OPPO-id";
    public static final String META_OPPO_SECRET = "OPPO-secret";
    /**
     * Holds only an IMEI that passed the 15 to 17 character check; it stays null after a failed
     * query, so getIMEI retries on the next call.
     */
    private static String _imei;
    /**
     * Caches for getCPID and getGameID; once non-empty they are returned without reading meta-data
     * again.
     */
    private static String sCPID;
    private static String sGAMEID;
    /**
     * The int caches below use -1 for "not computed yet"; the review and debug flags then hold 0
     * or 1, and mainProcessFlag holds 0 (unknown), 1 (main) or 2 (other).
     */
    private static int _userMode = -1;
    private static int _debugFlag = -1;
    private static int reviewMode = -1;
    private static final String TAG = "ENJOY_GAME";
    private static int mainProcessFlag = -1;
    /**
     * Set to "" before the lookup, so after one failed lookup every later call returns "" with no
     * retry.
     */
    private static String currentProcessName;
    /**
     * File name used in both the internal files directory and the SD-card data path by
     * saveAccountInfo and getAccountInfo.
     */
    private static final String ACCOUNT_INFO_FILE = "game_account_info.bin";

    /**
     * 是否有网络
     */
    public static boolean isNetworkAvailable(final Context context) {
        // Returns true only when there is an active network that reports connected; a missing
        // service or no active network gives false.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 是否是移动网络
     */
    public static boolean isMobileNetwork(final Context context) {
        // Checks isAvailable rather than isConnected, then compares the type to TYPE_MOBILE, so
        // Wi-Fi or no network gives false.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

    /**
     * 获取设备ID
     */
    public static String getDid(final Context context) {
        // Uses the OAID only when the helper reports it available and the OS is Android Q or
        // newer; otherwise it falls back to the IMEI. Both branches map null to "", so callers
        // never get null.
        if (!OAIDHelper.isAvailable() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String deviceId = getIMEI(context);
            return deviceId != null ? deviceId : "";
        } else {
            String deviceId = OAIDHelper.getOAID();
            return deviceId != null ? deviceId : "";
        }
    }

    /**
     * 应用的 meta-data
     */
    public static Bundle getMetaDataInfo(final Context context) {
        ApplicationInfo appInfo;
        try {
            // Any lookup failure returns null, and so does an app with no meta-data; callers must
            // null-check before reading keys.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final Exception e) {
            return null;
        }
        if (appInfo == null || appInfo.metaData == null)
            return null;
        return appInfo.metaData;
    }

    /**
     * Returns "" when the meta-data or the key is missing or its text is empty; the next method
     * follows the same pattern for its own key.
     */
    public static String getOPPOid(final Context context) {
        String oppoId = "";
        final Bundle metaInfo = getMetaDataInfo(context);
        if (metaInfo != null) {
            Object gameVersion = metaInfo.get(META_OPPO_ID);

            if (gameVersion != null) {
                String temp = gameVersion.toString();
                if (!TextUtils.isEmpty(temp)) {
                    oppoId = temp;
                }
            }
        }
        return oppoId;
    }

    public static String getOPPOsecret(final Context context) {
        String oppoSecret = "";
        final Bundle metaInfo = getMetaDataInfo(context);
        if (metaInfo != null) {
            Object gameVersion = metaInfo.get(META_OPPO_SECRET);

            if (gameVersion != null) {
                String temp = gameVersion.toString();
                if (!TextUtils.isEmpty(temp)) {
                    oppoSecret = temp;
                }
            }
        }
        return oppoSecret;
    }

    /**
     * 获取cp_id
     */
    public static String getCPID(final Context context) {
        // The suffix check below runs only on the first successful lookup, because later calls
        // return the cached value here.
        if (!TextUtils.isEmpty(sCPID))
            return sCPID;

        final Bundle metaInfo = getMetaDataInfo(context);
        if (metaInfo != null) {
            Object gameVersion = metaInfo.get(META_CPID);

            if (gameVersion != null) {
                String temp = gameVersion.toString();
                if (!TextUtils.isEmpty(temp)) {
                    sCPID = temp;
                }
            }
        }
        // A meta value ending in "cps_a" is replaced by the channel from ChannelUtil when that is
        // non-empty; if the channel is empty, the suffixed meta value is kept.
        if (TextUtils.isEmpty(sCPID) || sCPID.endsWith("cps_a")) {
            final String channel = ChannelUtil.getChannel(context, null);
            if (!TextUtils.isEmpty(channel)) {
                sCPID = channel;
            }
        }
        // Thrown only when neither the meta-data nor the channel gave a value; the cache stays
        // empty, so the next call tries again.
        if (TextUtils.isEmpty(sCPID)) {
            throw new IllegalArgumentException("CPID NOT SET!");
        }
        return sCPID;
    }

    /**
     * 获取GEEYEP_GAMEID
     */
    public static String getGameID(final Context context) {
        if (!TextUtils.isEmpty(sGAMEID))
            return sGAMEID;

        final Bundle metaInfo = getMetaDataInfo(context);
        if (metaInfo != null) {
            Object gameVersion = metaInfo.get(META_GAME_ID);
            if (gameVersion != null) {
                // Unlike getCPID, an empty meta string is stored here, but the emptiness check
                // below still sends it to the ChannelUtil fallback.
                sGAMEID = gameVersion.toString();
            }
        }
        // Example: a meta GAME_ID of "123cps" is swapped for ChannelUtil.getGAMEID's value when
        // that is non-empty, else "123cps" is kept.
        if (TextUtils.isEmpty(sGAMEID) || sGAMEID.endsWith("cps")) {
            final String gameid = ChannelUtil.getGAMEID(context, null);
            if (!TextUtils.isEmpty(gameid)) {
                sGAMEID = gameid;
            }
        }
        if (TextUtils.isEmpty(sGAMEID)) {
            throw new IllegalArgumentException("GAMEID NOT SET!");
        }
        return sGAMEID;
    }

    /**
     * Not cached; each call reads the meta-data again and throws when the key is absent.
     */
    public static String getAppKey(final Context context) {
        final Bundle meta = getMetaDataInfo(context);
        if (meta != null) {
            final Object key = meta.get(META_APPKEY);
            if (key != null) {
                return key.toString();
            }
        }
        throw new IllegalArgumentException("must set the appKey");
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        String str = Build.MODEL;
        try {
            // URL-encodes the model so spaces and symbols are safe in a query string, e.g. "Pixel
            // 4" becomes "Pixel+4"; on failure the raw value is returned.
            str = URLEncoder.encode(str, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        String str = Build.BRAND;
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
        }
        return str;
    }

    /**
     * Get Release Date From MetaData
     */
    public static Date getReleaseDate(final Context context) {
        final Bundle meta = getMetaDataInfo(context);
        if (meta != null && meta.containsKey(META_RELEASE_DATE)) {
            // containsKey is true but the value may be null, in which case toString throws here.
            final String strDate = meta.get(META_RELEASE_DATE).toString();
            if (!TextUtils.isEmpty(strDate)) {
                // The pattern needs a full date and time such as "2024-05-01 10:00:00", read in
                // the device's default time zone; text that does not parse gives null.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    return sdf.parse(strDate);
                } catch (final Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Is Review Mode (current date before release date)
     */
    public static boolean isReviewMode(final Context context) {
        // Computed once per process; a release date that passes while the app runs does not change
        // the cached answer.
        if (reviewMode < 0) {
            boolean isRM = false;
            final Date cDate = new Date();
            final Date rDate = getReleaseDate(context);
            if (rDate != null) {
                Log.d(TAG, "Current Date : " + cDate);
                Log.d(TAG, "Release Date : " + rDate);
                // Review mode is true only while now is strictly before the release date; a
                // missing or unparseable date means false.
                isRM = cDate.before(rDate);
            }
            Log.d(TAG, "Is Review Mode => " + isRM);
            reviewMode = isRM ? 1 : 0;
        }
        return reviewMode == 1;
    }

    /**
     * 应用的版本号
     */
    public static int getVersionCode(final Context context) {
        // -1 signals that the package lookup failed, so it is not a real version code.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (final Exception ignored) {
        }
        return versionCode;
    }

    /**
     * 应用的版本名
     */
    public static String getVersionName(final Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final Exception ignored) {
        }
        return versionName;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getTargetSdkVersion(Context context) {
        // Reads the target SDK from the package's ApplicationInfo; -1 on any failure.
        int targetSdkVersion = -1;
        try {
            targetSdkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception ignored) {
        }
        return targetSdkVersion;
    }

    public static String getIMEI(final Context context) {
        // Only a non-null cached IMEI short-circuits, so a device without an IMEI is queried on
        // every call.
        if (_imei != null)
            return _imei;
        try {
            // Without READ_PHONE_STATE the method returns null at once instead of letting
            // getDeviceId throw.
            if (ActivityCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                _imei = null;
                return null;
            }
            final TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imeiTemp = TelephonyMgr.getDeviceId();
            // Accepts only 15 to 17 characters; shorter, longer or null results move on to the
            // reflective getImei attempt.
            if (imeiTemp != null && (imeiTemp.length() >= 15 && imeiTemp.length() <= 17)) {
                Log.d(TAG, "IMEI/DeviceId = " + imeiTemp);
                _imei = imeiTemp;
            } else {
                Log.w(TAG, "IMEI Query Failed (getDeviceId) => " + imeiTemp);
                // The getImei fallback runs only on Lollipop or newer; older devices keep a null
                // result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Class<?> clazz = TelephonyMgr.getClass();
                    Method method = clazz.getDeclaredMethod("getImei");
                    method.setAccessible(true);
                    imeiTemp = (String) method.invoke(TelephonyMgr);
                    if (imeiTemp != null && (imeiTemp.length() >= 15 && imeiTemp.length() <= 17)) {
                        Log.d(TAG, "IMEI / getImei = " + imeiTemp);
                        _imei = imeiTemp;
                    } else {
                        Log.w(TAG, "IMEI Query Failed (getImei) => " + imeiTemp);
                    }
                }
            }
        } catch (final Throwable e) {
            // Any throwable, including a reflection failure or a missing TelephonyManager, leaves
            // the cache null and the method returns null.
            _imei = null;
            e.printStackTrace();
        }
        return _imei;
    }

    /**
     * 获取应用程序名称
     */
    public static String getAppName(final Context context) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        // Returns the label the package manager shows for this app, so a localized label follows
        // the device locale.
        return context.getPackageManager().getApplicationLabel(appInfo).toString();
    }

    /**
     * 获取应用程序包名
     */
    public static String getPackageName(final Context context) {
        final PackageManager manager = context.getPackageManager();
        String packageName = "";
        try {
            final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * The "rc" value that getStringResponse treats as success.
     */
    static final int RESULT_OK = 100;

    /**
     * Reads the HTTP body as JSON, copies its "rc" into map, and returns the decrypted "data"
     * string only when rc is 100 and data is non-empty. Any other rc, a missing body or bad JSON
     * gives null; map gets "rc" only when the JSON parsed and had that key.
     */
    public static String getStringResponse(final HttpResponse response, final Context context, final HashMap<String, Object> map, final int yesResultCode) {
        final HttpEntity httpEntity = response.getEntity();
        try {
            String jsonStr = null;
            String content = null;
            if (httpEntity != null) {
                content = EntityUtils.toString(response.getEntity());
            }
            try {
                if (!TextUtils.isEmpty(content)) {
                    final JSONObject JsonObject = new JSONObject(content);
                    // getInt throws JSONException when "rc" is missing; the inner catch then
                    // returns null without touching map.
                    final int resultCode = JsonObject.getInt("rc");
                    map.put("rc", resultCode);
                    // "data" is taken to be DES-encrypted Base64 text and is decoded with the same
                    // DESUtil instance used for account files.
                    if (RESULT_OK == resultCode && JsonObject.has("data") && !TextUtils.isEmpty(JsonObject.getString("data"))) {
                        jsonStr = DESUtil.getInstance().getDesAndBase64String(JsonObject.getString("data"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonStr;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Generic meta-data read that returns null instead of "" when the key or the meta-data is
     * missing.
     */
    public static String getAppMeta(Context context, String meta) {
        Bundle mataInfo = getMetaDataInfo(context);
        Object obj = mataInfo == null ? null : mataInfo.get(meta);
        return obj == null ? null : obj.toString();
    }


    public static int getOTAVersion(Context context) {
        // Turns the LEBIAN_VERCODE meta text into an int with StrUtils.getInt, which also receives
        // null when the key is absent.
        return StrUtils.getInt(getAppMeta(context, "LEBIAN_VERCODE"));
    }


    /**
     * Digest data using MD5 and return as hex string.
     *
     * @param clearTextString string
     * @return MD5 (hex string)
     */
    public static String md5Digest(final String clearTextString) {
        try {
            // Hashes the UTF-8 bytes; a null input throws inside the try and the method returns
            // null.
            MessageDigest ms = MessageDigest.getInstance("MD5");
            ms.update(clearTextString.getBytes("UTF-8"));
            byte[] digest = ms.digest();
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masks to 0 to 255 and pads to two hex digits; e.g. byte 0x0A gives i = 10, which
                // is below 0x10, so "0a" is appended. The result is always 32 lowercase hex
                // characters.
                int i = b & 0xFF;
                if (i < 0x10)
                    builder.append("0");
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The context argument is not consulted; the name comes from the platform.
     */
    public static String getCurrentProcessName(final Context context) {
        if (currentProcessName != null)
            return currentProcessName;
        currentProcessName = "";
        try {
            // Android P and up has the public Application.getProcessName; older versions reach the
            // hidden ActivityThread method by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                currentProcessName = Application.getProcessName();
            } else {
                Class clazz = Class.forName("android.app.ActivityThread");
                // Before JELLY_BEAN_MR2 the reflected method is currentPackageName, which yields a
                // package name and not a process name.
                String methodName = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "currentProcessName" : "currentPackageName";
                Method method = clazz.getDeclaredMethod(methodName);
                currentProcessName = (String) method.invoke(null);
            }
        } catch (final Throwable e) {
            Log.e(TAG, "getCurrentProcessName Fail => " + e, e);
            e.printStackTrace();
        }
        return currentProcessName;
    }

    public static boolean isMainProcess(final Context context) {
        if (mainProcessFlag < 0) {
            try {
                // 获取进程名称..
                final String packageName = context.getPackageName();
                // The package name is taken as the main process name, since the default process of
                // an Android app carries its package name.
                final String processName1 = packageName == null ? null : packageName.trim();
                final String processName2 = getCurrentProcessName(context);
                final String processName3 = processName2 == null ? null : processName2.trim();
                // 其余的都判定为子进程..
                if (TextUtils.isEmpty(processName1) || TextUtils.isEmpty(processName3)) {
                    mainProcessFlag = 0;
                } else {
                    // A process named like "com.pkg:push" does not equal "com.pkg", so the flag
                    // becomes 2.
                    mainProcessFlag = processName1.equals(processName3) ? 1 : 2;
                }
            } catch (final Throwable e) {
                mainProcessFlag = 0;
                Log.e(TAG, "isMainProcess Fail => " + e, e);
                e.printStackTrace();
            }
        }
        // Only a confirmed mismatch (2) returns false; an unknown result (0, from empty names or
        // an exception) counts as the main process and is cached too.
        return mainProcessFlag != 2;
    }

    public static void callPhone(final Context context, final String phone) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in and needs no call
            // permission; a missing dialer app is caught and ignored.
            Uri phoneNumber = Uri.parse("tel:" + phone);
            intent.setData(phoneNumber);
            context.startActivity(intent);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the mode to the "account_info" prefs asynchronously with apply(), and updates the
     * in-memory cache only after the write was queued.
     */
    public static void setUserMode(Context context, int userMode) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("user_mode", userMode);
            editor.apply();
            _userMode = userMode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取用户模式
     */
    public static int getUserMode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            SharedPreferences sp = context.getSharedPreferences("account_info", Context.MODE_PRIVATE);
            // Reads straight from prefs each time, with 0 for no stored value, a null context or
            // an error; it does not fill the _userMode cache.
            int userMode = sp.getInt("user_mode", 0);
            return userMode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Saves nothing unless both the ID and the name are non-empty, so a stored record always
     * parses into a full AccountInfo.
     */
    public static void saveAccountInfo(final Context appContext, final String userId, final String userName) {
        if (appContext == null) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", userId);
            jsonObject.put("user_name", userName);
            final String jsonStr = jsonObject.toString();
            // Encrypts the whole JSON and Base64-encodes it; parseAccountInfo reverses this with
            // getDesAndBase64String.
            String encodeStr = DESUtil.getInstance().getEncAndBase64String(jsonStr);
            // 文件在应用内部文件目录下面
            FileUtils.writeToFile(GameApplication.getInstance().getFilesDir().getAbsolutePath() + File.separatorChar + ACCOUNT_INFO_FILE, encodeStr);
            // 尝试获取SDCard目录
            String sdCardDir = FileUtils.getSDCardGameDataPath();
            if (!TextUtils.isEmpty(sdCardDir)) {
                // The SD-card copy is written only when a path is returned; it survives clearing
                // app data, and getAccountInfo prefers it.
                FileUtils.writeToFile(sdCardDir + File.separatorChar + ACCOUNT_INFO_FILE, encodeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the SD-card file first and falls back to the internal file when the SD copy is
     * missing, empty or does not parse; an error in the first step is logged and the fallback
     * still runs.
     */
    public static AccountInfo getAccountInfo(Context context) {
        if (context == null) {
            return null;
        }
        AccountInfo info = null;
        try {
            // 尝试获取SDCard目录
            String sdCardDir = FileUtils.getSDCardGameDataPath();
            if (!TextUtils.isEmpty(sdCardDir)) {
                String filePath = sdCardDir + File.separatorChar + ACCOUNT_INFO_FILE;
                // 从外部文件读取
                String jsonStr = FileUtils.readTextFile(filePath);
                info = parseAccountInfo(jsonStr);
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 从内部文件读取
        try {
            // The internal path is built from GameApplication's files directory, not from the
            // context argument.
            info = parseAccountInfo(FileUtils.readTextFile(GameApplication.getInstance().getFilesDir().getAbsolutePath() + File.separatorChar + ACCOUNT_INFO_FILE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null for empty input, a failed decrypt, missing keys (getString throws and the catch
     * returns null) or empty field values.
     */
    private static AccountInfo parseAccountInfo(final String encodeStr) {
        if (TextUtils.isEmpty(encodeStr)) {
            return null;
        }
        try {
            final String desJsonStr = DESUtil.getInstance().getDesAndBase64String(encodeStr);
            if (TextUtils.isEmpty(desJsonStr)) {
                return null;
            }
            final JSONObject jsonObject = new JSONObject(desJsonStr);
            final String userId = jsonObject.getString("user_id");
            final String userName = jsonObject.getString("user_name");
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                return null;
            }
            final AccountInfo info = new AccountInfo();
            info.setId(userId);
            info.setName(userName);
            return info;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the user mode from prefs only while the cache is unset; setUserMode refreshes it, so
     * changes through that method are seen here.
     */
    public static boolean isGuestMode(Context context) {
        if (_userMode < 0) {
            _userMode = getUserMode(context);
        }
        // Guest mode means exactly the stored value 999; the default of 0 is not guest.
        return _userMode == 999;
    }

    public static String getLauncherActivityName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            // queryIntentActivities receives null when the package has no launch intent, and that
            // failure is caught so the method returns null.
            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
            // 确保返回 launcher 界面的 Activity
            if (resolveInfos != null) {
                // Takes the first match; an empty list throws IndexOutOfBoundsException, which the
                // catch turns into a null result.
                return resolveInfos.get(0).activityInfo.name;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Check Activity is Not Finish
     */
    public static boolean isValidActivity(Activity activity) {
        // isDestroyed exists only from JELLY_BEAN_MR1, so older devices check only null and
        // isFinishing.
        boolean flag = activity != null && !activity.isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            flag = flag && !activity.isDestroyed();
        }
        return flag;
    }

    /**
     * Looks up any installed package by name; -1 means not installed or the lookup failed.
     */
    public static int getVersionCode(Context context, String pkgName) {
        int versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Guards against a zero or negative density so the division in pxToDp can't blow up and
        // both conversions stay defined.
        if (scale <= 0) {
            scale = 1f;
        }
        // Adds 0.5 before truncating to round to the nearest pixel; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pxToDp(Context context, float px) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) {
            scale = 1f;
        }
        // Same rounding in reverse; e.g. 100 px at density 3 gives 33.33 + 0.5 = 33.83, truncated
        // to 33.
        return (int) (px / scale + 0.5f);
    }

    /**
     * Returns 0 for landscape, including when the config key is missing, and 1 only for the exact
     * value "portrait".
     */
    public static int getGameOrientation() {
        // 默认横屏游戏
        int orientation = 0;

        // 竖屏游戏
        if ("portrait".equals(ConfigManager.getConfig().optString("GAME_ORIENTATION", "landscape"))) {
            orientation = 1;
        }
        return orientation;
    }

    /**
     * 根据游戏当前的方向获取真实的屏幕尺寸
     */
    public static Point getScreenSize(Activity activity) {
        return getScreenSize(activity, getGameOrientation());
    }

    /**
     * 根据期望的方向获取真实的屏幕尺寸
     *
     * @param orientation 0:横屏 1:竖屏
     */
    public static Point getScreenSize(Activity activity, int orientation) {
        // Only orientation 0 or 1 can cause a swap; any other value returns the display size as
        // measured.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize includes system bars, so the full panel size is used on KitKat and up;
            // older devices report only the usable area.
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

        boolean swap = false;
        // Orders the two sides to match the wanted orientation regardless of the current rotation;
        // e.g. a real size of 1080x2340 with orientation 0 has x < y, so it becomes 2340x1080.
        if (orientation == 0) {
            swap = size.x < size.y;
        } else if (orientation == 1) {
            swap = size.x > size.y;
        }

        if (swap) {
            // 交换宽高
            int temp = size.x;
            size.x = size.y;
            size.y = temp;
        }
        return size;
    }

    /**
     * 强制全屏显示游戏
     */
    public static void forceFullScreen(Activity activity) {
        // 如果是低于4.1的版本，则不处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // The SYSTEM_UI_FLAG values below need JELLY_BEAN, so older devices are left
            // unchanged.
            return;
        }
        try {

            Window window = activity.getWindow();
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            // 4.4 以后使用沉浸式粘性模式，避免虚拟按键自动弹出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive mode makes swiped-in bars hide again by themselves; without it
                // the first touch would bring the navigation bar back for good.
                flag = flag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            window.getDecorView().setSystemUiVisibility(flag);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Lets content extend into the notch area along the short edges on Android P and
                // up.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } catch (Exception e) {
            Log.e(TAG, "Force Activity FullScreen Exception => " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public static boolean isDebugMode() {
        // Cached after the first call; changing the meta-data needs a new process to take effect.
        if (_debugFlag >= 0) {
            return _debugFlag == 1;
        }
        boolean isDebug = false;

        final Bundle meta = getMetaDataInfo(GameApplication.getInstance());
        if (meta != null) {
            final Object mode = meta.get("ENJOY_DEBUG");
            // Only the exact text "1" enables debug; a boolean true in meta-data turns into "true"
            // and does not.
            if (mode != null && "1".equals(mode.toString())) {
                isDebug = true;
            }
        }

        _debugFlag = isDebug ? 1 : 0;

        return isDebug;
    }

    /**
     * Saves a version number locally; getCurrentGameVersion returns the larger of this value and
     * the manifest's GAME_VERSION.
     */
    public static void updateCurrentGameVersion(Context context, int version) {
        try {
            SharedPreferences sp = context.getSharedPreferences("game_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("game_version", version);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int getGameReleaseVersion(Context context) {
        return StrUtils.getInt(getAppMeta(context, META_GAME_VERSION));
    }

    public static int getCurrentGameVersion(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("game_info", Context.MODE_PRIVATE);
            int localVersion = sp.getInt("game_version", 0);
            int metaVersion = getGameReleaseVersion(context);
            // Whichever version is newer wins, e.g. stored 5 and manifest 7 give 7; a stored value
            // lower than the manifest can never lower the result.
            return Math.max(localVersion, metaVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
