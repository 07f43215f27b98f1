/*
 * Produces device identifiers from hardware and system values, namely IMEI, MAC address, Android
 * ID, build serial and a cuid. It keeps them in a process-wide DeviceIdInfo that is created once
 * on the first lookup. That lookup reads an encrypted record from the app files directory, then
 * from a system setting, then from a shared Download file on external storage, and builds a fresh
 * record only when all three miss. Each location that missed gets the record written back, off the
 * main thread when called from it. The IQID returned to callers is the cloud one, which
 * NetworkProcessor fetches and PrefUtil stores; the local ID is an MD5 of the identifiers plus
 * flag and checksum characters.
 */
package org.velreren.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.legacy.QyIdGetter;
import org.velreren.video.security.AESUtil;
import org.velreren.video.security.MD5Util;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.util.FileUtil;
import org.velreren.video.util.StorageUtil;
import org.velreren.video.v2.net.NetworkProcessor;
import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

public class DeviceId {
    private static final String TAG = "DeviceId";
    private static final String IDS_FILE_NAME = ".config/ids.cfg";
    private static final String SYSTEM_SETTING_KEY = "device.idv3";
    private static final String ALG_VERSION = "0";
    private static final String RESERVED_BIT = "0";
    private static final String DEFAULT_VALUE = "0";
    private static final String SDK_RELEASE_V = "2.2";

    /**
     * Bit flags that select which of the three locations storeDeviceInfo writes; OR-ing all three
     * gives 7.
     */
    private static final int FLAG_SAVE_APP_CACHE = 1;
    private static final int FLAG_SAVE_SYSTEM_SETTING = FLAG_SAVE_APP_CACHE << 1;
    private static final int FLAG_SAVE_EXTERNAL_STORAGE = FLAG_SAVE_APP_CACHE << 2;

    /**
     * Bits recording which inputs were usable in generateDeviceId, so with all three present the
     * flags are 7.
     */
    private static final int FLAG_HAS_ANDROID_ID = 1;
    private static final int FLAG_HAS_MAC = 1 << 1;
    private static final int FLAG_HAS_IMEI = 1 << 2;
    private static final boolean MUST_WITH_IMEI = true;
    private static final int MAX_VALIDATE_LEN = 32;

    /**
     * Read only once, when the cached info is first created, so init must run before the first ID
     * lookup for its setting to apply.
     */
    private static boolean autoFetchCloudId = true;

    private final Context mContext;
    private final ExecutorService mExecutor;

    /**
     * Both statics are set together under the class lock in getOrCreateDeviceId; getRID depends on
     * sDeviceIdInstance having been set there.
     */
    private static DeviceIdInfo sCachedDeviceInfo;
    private static DeviceId sDeviceIdInstance;

    /**
     * Accumulates the FLAG_SAVE_* bits for every location that lacked a readable record during
     * collectDeviceInfo.
     */
    private int saveMask = 0;

    private DeviceId(Context context) {
        mContext = context.getApplicationContext();
        // A single worker thread, so writes submitted from the main thread run one at a time in
        // submission order.
        mExecutor = Executors.newFixedThreadPool(1);
    }

    /**
     * 获取设备ID
     * @param context 上下文
     * @return DeviceID作为iQID
     */
    public static String getDeviceId(Context context) {
        return getIQID(context);
    }

    /**
     * 获取IQID
     * @param context 上下文
     * @return 云IQID，尚未获取到时可能为空
     */
    public static String getIQID(Context context) {
        // When the cloud ID is still empty, preferences are re-read on every call, so a value that
        // a background fetch stored later is picked up; the result can still be empty.
        DeviceIdInfo deviceIdInfo = getOrCreateDeviceId(context);
        if (TextUtils.isEmpty(deviceIdInfo.cloudId)) {
            deviceIdInfo.cloudId = PrefUtil.getCloudIQID(context);
        }

        return deviceIdInfo.cloudId;
    }

    /**
     * 获取本地IQID
     * @param context 上下文
     * @return 本地算法生成的ID
     */
    public static String getLocalIQID(Context context) {
        return getOrCreateDeviceId(context).deviceId;
    }

    /**
     * 获取BaseIQID
     * @param context 上下文
     * @return 本地算法生成的ID
     */
    public static String getBaseIQID(Context context) {
        return getOrCreateDeviceId(context).deviceId;
    }

    /**
     * 获取RID
     * @param context 上下文
     * @return imei, mac, androidId, cuid连接并加密后的字符串
     */
    public static String getRID(Context context) {
        // Delegates to the instance method, which re-reads the live identifiers and may update and
        // persist the shared cached record.
        DeviceIdInfo deviceInfo = getOrCreateDeviceId(context);
        return sDeviceIdInstance.getRuntimeId(deviceInfo);
    }

    /**
     * 主动请求接口后台获取iqid
     * @param context 上下文
     */
    public static void fetchIqid(Context context) {
        NetworkProcessor.getInstance().fetchIqid(context);
    }

    /**
     * 获取旧的QyId
     * @param context 上下文
     * @return 旧的QyId
     * @deprecated
     */
    @Deprecated
    public static String getLegacyQyId(Context context) {
        return QyIdGetter.getQyId(context);
    }

    /**
     * 初始化
     * @param config 配置
     */
    public static void init(Config config) {
        // Only non-null components replace the current ones, so calling init with a partly filled
        // Config keeps the earlier settings for the rest.
        if (config.networkFetcher != null) {
            NetworkProcessor.getInstance().setNetworkFetcher(config.networkFetcher);
        }

        if (config.preference != null) {
            PrefUtil.setPreferenceHelper(config.preference);
        }

        if (config.paramProvider != null) {
            ParamUtil.setParamProvider(config.paramProvider);
        }

        autoFetchCloudId = config.fetchIqidAuto;
    }

    /**
     * 获取IQID相关信息
     */
    private static DeviceIdInfo getOrCreateDeviceId(Context context) {
        // Double-checked creation: only the first caller's context is used, and later calls return
        // the same cached object whatever context they pass.
        if (sCachedDeviceInfo == null) {
            synchronized (DeviceId.class) {
                if (sCachedDeviceInfo == null) {
                    sDeviceIdInstance = new DeviceId(context);
                    sCachedDeviceInfo = sDeviceIdInstance.collectDeviceInfo();
                }
            }
        }

        return sCachedDeviceInfo;
    }

    private String getRuntimeId(DeviceIdInfo deviceInfo) {
        // For each of the four identifiers, an empty live value falls back to the cached one (or
        // ""), and a non-empty value that differs replaces the cached one and marks the record
        // dirty.
        String imeiValue = DeviceUtil.getImei(mContext);

        boolean shouldUpdate = false;

        if (TextUtils.isEmpty(imeiValue)) {
            imeiValue = !TextUtils.isEmpty(deviceInfo.imei) ? deviceInfo.imei : "";
        } else {
            if (!TextUtils.equals(imeiValue, deviceInfo.imei)) {
                shouldUpdate = true;
                deviceInfo.imei = imeiValue;
            }
        }

        String macValue = DeviceUtil.getMacAddress(mContext);
        if (TextUtils.isEmpty(macValue)) {
            macValue = !TextUtils.isEmpty(deviceInfo.mac_addr) ? deviceInfo.mac_addr : "";
        } else {
            if (!TextUtils.equals(macValue, deviceInfo.mac_addr)) {
                shouldUpdate = true;
                deviceInfo.mac_addr = macValue;
            }
        }

        String androidIdValue = DeviceUtil.getAndroidId(mContext);
        if (TextUtils.isEmpty(androidIdValue)) {
            androidIdValue = !TextUtils.isEmpty(deviceInfo.androidId) ? deviceInfo.androidId : "";
        } else {
            if (!TextUtils.equals(androidIdValue, deviceInfo.androidId)) {
                shouldUpdate = true;
                deviceInfo.androidId = androidIdValue;
            }
        }

        String cuidValue = DeviceUtil.getBaiduCuid(mContext);
        if (TextUtils.isEmpty(cuidValue)) {
            cuidValue = !TextUtils.isEmpty(deviceInfo.cuid) ? deviceInfo.cuid : "";
        } else {
            if (!TextUtils.equals(cuidValue, deviceInfo.cuid)) {
                shouldUpdate = true;
                deviceInfo.cuid = cuidValue;
            }
        }

        String rid;
        rid = generateRuntimeId(imeiValue, macValue, androidIdValue, cuidValue);

        // A changed identifier rewrites all three locations, not only the ones that missed at
        // startup.
        if (shouldUpdate) {
            storeDeviceInfoAsync(mContext, deviceInfo, FLAG_SAVE_APP_CACHE
                    | FLAG_SAVE_SYSTEM_SETTING | FLAG_SAVE_EXTERNAL_STORAGE);
        }

        return rid;
    }

    private DeviceIdInfo collectDeviceInfo() {

        // Sources are tried in order: app file, system setting, shared storage, fresh collection.
        // If the record is found only in the system setting, saveMask ends as 1, so it is written
        // back only to the app file; if nothing is found, the mask ends as 7.
        File cacheFile = new File(mContext.getFilesDir(), IDS_FILE_NAME);
        DeviceIdInfo deviceInfo = null;

        if (cacheFile.exists()) {
            deviceInfo = DeviceIdInfo.createFromJson(
                    AESUtil.decryptData(FileUtil.getFileContent(cacheFile)));
        }

        // Each missing location is marked so the info gets written back there
        if (deviceInfo == null) {
            saveMask |= FLAG_SAVE_APP_CACHE;
            String dataFromSetting = getSystemSettingValue(mContext.getPackageName() + "." + SYSTEM_SETTING_KEY);
            deviceInfo = DeviceIdInfo.createFromJson(AESUtil.decryptData(dataFromSetting));
        }

        if (deviceInfo == null) {
            saveMask |= FLAG_SAVE_SYSTEM_SETTING;
            deviceInfo = getInfoFromStorage();
        }

        // A freshly gathered record already has every field set; a loaded one may have empty
        // fields, so those are refilled, and its cloud ID is replaced with the one in preferences.
        if (deviceInfo == null) {
            saveMask |= FLAG_SAVE_EXTERNAL_STORAGE;
            deviceInfo = gatherDeviceInfo();
        } else {
            deviceInfo = fixCorruptData(deviceInfo);
            deviceInfo.cloudId = PrefUtil.getCloudIQID(mContext);
        }

        // Set on both paths because the shared storage file keys its entries by package name.
        deviceInfo.pkgName = mContext.getPackageName();

        // Runs even when saveMask is 0; then nothing is written and only the log line may be
        // produced.
        storeDeviceInfoAsync(mContext, deviceInfo, saveMask);

        if (autoFetchCloudId) {
            fetchIqidDelay(0);
        }

        return deviceInfo;
    }

    private void fetchIqidDelay(long delay) {
        // Each call starts a new Timer, so the fetch runs on that timer's thread rather than the
        // caller's.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fetchIqid(mContext);
            }
        }, delay);
    }

    private void storeDeviceInfoAsync(final Context context, final DeviceIdInfo info, final int flags) {
        // File and settings I/O is moved off the main thread; calls from other threads write
        // synchronously on the calling thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    storeDeviceInfo(context, info, flags);
                }
            });
        } else {
            storeDeviceInfo(context, info, flags);
        }
    }

    private void storeDeviceInfo(Context context, DeviceIdInfo deviceInfo, int flags) {
        // Encrypted once and reused for every target; an empty result skips all three writes.
        String encrypt = AESUtil.encryptData(deviceInfo.toJson());

        if ((flags & FLAG_SAVE_APP_CACHE) != 0) {
            File file = new File(context.getFilesDir(), IDS_FILE_NAME);

            if (!TextUtils.isEmpty(encrypt)) {
                FileUtil.writeToFile(file, encrypt);
            }
        }

        if ((flags & FLAG_SAVE_SYSTEM_SETTING) != 0) {
            // System settings are written only when WRITE_SETTINGS is reported as granted, and any
            // exception from the write is printed and ignored.
            boolean storagePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

            if (storagePermission && !TextUtils.isEmpty(encrypt)) {
                try {
                    String key = context.getPackageName() + "." + SYSTEM_SETTING_KEY;
                    Settings.System.putString(context.getContentResolver(), key, encrypt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if ((flags & FLAG_SAVE_EXTERNAL_STORAGE) != 0) {
            boolean storagePermission = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            if (storagePermission && !TextUtils.isEmpty(encrypt)) {
                storeInfoToStorage(deviceInfo);
            }
        }

        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "deviceInfo: " + deviceInfo.toString());
        }
    }

    private DeviceIdInfo getInfoFromStorage() {
        String storagePermission;
        // READ_EXTERNAL_STORAGE exists only from Jelly Bean on, so older releases check the write
        // permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        } else {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }

        boolean hasStoragePermission = ContextCompat.checkSelfPermission(mContext,
                storagePermission) == PackageManager.PERMISSION_GRANTED;

        DeviceIdInfo deviceIdInfo = null;

        if (hasStoragePermission) {
            // The non-removable storage volume is tried first; the primary external storage
            // directory is tried only if that gave no record.
            StorageUtil.StorageItem item = StorageUtil.getUnRemovableStorage(mContext);
            if (item != null) {
                File file = new File(item.mPath, "Download/" + IDS_FILE_NAME);
                if (file.exists()) {
                    deviceIdInfo = getInfoFromSD(file);
                }
            }
        }

        if (deviceIdInfo == null) {
            boolean isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState());

            if (hasStoragePermission && isExternalStorageMounted) {
                File sdDir = Environment.getExternalStorageDirectory();
                if (sdDir != null && sdDir.isDirectory()) {
                    File file = new File(sdDir, "Download/" + IDS_FILE_NAME);
                    if (file.exists()) {
                        deviceIdInfo = getInfoFromSD(file);
                    }
                }
            }
        }

        return deviceIdInfo;
    }

    private DeviceIdInfo getInfoFromSD(File dataFile) {
        List<DeviceIdInfo> list = parseFromFile(dataFile);
        // A match on this app's package wins. Otherwise the first entry is used, and because
        // parseFromFile sorts by ascending timestamp, that is the oldest record written by another
        // app.
        if (list != null && !list.isEmpty()) {
            String pkgName = mContext.getPackageName();
            for (DeviceIdInfo info : list) {
                if (TextUtils.equals(pkgName, info.pkgName)) {
                    return info;
                }
            }

            return list.get(0);
        } else {
            return null;
        }
    }

    private void storeInfoToStorage(DeviceIdInfo info) {
        boolean hasStoragePermission = ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (hasStoragePermission) {
            // When a non-removable volume is found, the record goes there only, and the primary
            // external directory is not written.
            StorageUtil.StorageItem item = StorageUtil.getUnRemovableStorage(mContext);
            if (item != null) {
                File file = new File(item.mPath, "Download/" + IDS_FILE_NAME);
                storeInfoToSD(file, info);
                return;
            }
        }

        boolean isExternalStorageMounted = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());

        if (hasStoragePermission && isExternalStorageMounted) {
            File sdDir = Environment.getExternalStorageDirectory();
            if (sdDir != null && sdDir.isDirectory()) {
                File file = new File(sdDir, "Download/" + IDS_FILE_NAME);
                storeInfoToSD(file, info);
            }
        }
    }

    private void storeInfoToSD(File dataFile, DeviceIdInfo deviceIdInfo) {
        // Read-modify-write: entries for other packages are kept, and every entry with this
        // package is merged in place through update. If no entry has this package, the record is
        // appended.
        List<DeviceIdInfo> infoList = parseFromFile(dataFile);
        if (infoList == null) {
            infoList = new ArrayList<>();
        }

        boolean isContained = false;

        for (DeviceIdInfo idInfo : infoList) {
            if (TextUtils.equals(idInfo.pkgName, deviceIdInfo.pkgName)) {
                isContained = true;
                idInfo.update(deviceIdInfo);
            }
        }

        if (!isContained) {
            infoList.add(deviceIdInfo);
        }

        // Each element holds the package name plus the record's own JSON as a nested string, the
        // layout parseFromFile reads back. Entries that parseFromFile dropped are therefore lost
        // on this rewrite.
        JSONArray array = new JSONArray();

        for (DeviceIdInfo idInfo : infoList) {
            JSONObject object = new JSONObject();
            try {
                object.put("pkgName", idInfo.pkgName);
                object.put("deviceInfo", idInfo.toJson());

                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String json = array.toString();
        String encryptData = AESUtil.encryptData(json);
        if (!TextUtils.isEmpty(encryptData)) {
            FileUtil.writeToFile(dataFile, encryptData);
        }
    }

    private static List<DeviceIdInfo> parseFromFile(File dataFile) {
        String data = AESUtil.decryptData(FileUtil.getFileContent(dataFile));
        List<DeviceIdInfo> infoList = new ArrayList<>();

        // Never returns null: an empty or undecryptable file gives an empty list.
        if (TextUtils.isEmpty(data)) {
            return infoList;
        }

        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "data from sdcard: " + data);
        }

        try {
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                String pkgName = object.optString("pkgName");
                DeviceIdInfo info = DeviceIdInfo.createFromJson(object.optString("deviceInfo"));

                if (info != null) {
                    // An entry is kept only if its outer package name equals the one inside the
                    // record and the record has its three required fields.
                    if (TextUtils.equals(pkgName, info.pkgName)) {
                        if (info.isValidated()) {
                            infoList.add(info);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (infoList.size() > 0) {
            // Ascending by timestamp, so index 0 is the oldest record.
            Collections.sort(infoList);
        }

        return infoList;
    }

    private DeviceIdInfo fixCorruptData(DeviceIdInfo deviceIdInfo) {
        // Refills only fields that are empty; deviceId and deviceId_base are not regenerated, so a
        // loaded ID stays stable even when the hardware values change.
        if (TextUtils.isEmpty(deviceIdInfo.imei)) {
            deviceIdInfo.imei = DeviceUtil.getImei(mContext);
        }

        if (TextUtils.isEmpty(deviceIdInfo.mac_addr)) {
            deviceIdInfo.mac_addr = DeviceUtil.getMacAddress(mContext);
        }

        if (TextUtils.isEmpty(deviceIdInfo.androidId)) {
            deviceIdInfo.androidId = DeviceUtil.getAndroidId(mContext);
        }

        if (TextUtils.isEmpty(deviceIdInfo.serial)) {
            deviceIdInfo.serial = DeviceUtil.getBuildSerial(mContext);
        }

        if (TextUtils.isEmpty(deviceIdInfo.cuid)) {
            deviceIdInfo.cuid = DeviceUtil.getBaiduCuid(mContext);
        }

        // A missing "timestamp" key parses as 0, so a record without one is stamped with the
        // current time.
        if (deviceIdInfo.timeStamp <= 0) {
            deviceIdInfo.timeStamp = System.currentTimeMillis();
        }

        return deviceIdInfo;
    }

    private DeviceIdInfo gatherDeviceInfo() {
        DeviceIdInfo deviceIdInfo = new DeviceIdInfo();

        String imei = DeviceUtil.getImei(mContext);
        String mac = DeviceUtil.getMacAddress(mContext);
        String androidId = DeviceUtil.getAndroidId(mContext);
        String serial = DeviceUtil.getBuildSerial(mContext);
        String cuid = DeviceUtil.getBaiduCuid(mContext);

        // The raw values are stored as returned, possibly empty; only the derived IDs substitute
        // "0" for unusable inputs.
        deviceIdInfo.imei = imei;
        deviceIdInfo.mac_addr = mac;
        deviceIdInfo.androidId = androidId;
        deviceIdInfo.serial = serial;
        deviceIdInfo.cuid = cuid;

        deviceIdInfo.deviceId = generateDeviceId(imei, mac, androidId);
        deviceIdInfo.deviceId_base = generateDeviceIdBase(imei, mac, androidId);
        deviceIdInfo.cloudId = PrefUtil.getCloudIQID(mContext);
        deviceIdInfo.timeStamp = System.currentTimeMillis();

        return deviceIdInfo;
    }

    private static String generateRuntimeId(String imei, String mac, String androidId, String cuid) {
        // For example, with mac empty the raw string is imei_0_androidId_cuid before encryption.
        String[] params = {imei, mac, androidId, cuid};

        for (int i = 0; i < params.length; i++) {
            if (TextUtils.isEmpty(params[i])) {
                params[i] = DEFAULT_VALUE;
            }
        }

        String raw = params[0] + "_" + params[1] + "_" + params[2] + "_" + params[3];

        return AESUtil.encryptData(raw);
    }

    private static boolean isIllegal(String param) {
        // An input counts as unusable when it is empty, equals the "0" placeholder, or is longer
        // than 32 characters.
        return TextUtils.isEmpty(param) || TextUtils.equals(param, DEFAULT_VALUE)
                || param.length() > MAX_VALIDATE_LEN;
    }

    private static String generateDeviceId(String imei, String mac, String androidId) {
        // Each unusable input is replaced by "0" and its bit is cleared. For example, with no IMEI
        // but a valid MAC and Android ID, the flags are 7 & ~4 = 3.
        int deviceFlags = FLAG_HAS_ANDROID_ID | FLAG_HAS_MAC | FLAG_HAS_IMEI;

        if (isIllegal(imei)) {
            imei = DEFAULT_VALUE;
            deviceFlags &= ~FLAG_HAS_IMEI;
        }

        if (isIllegal(mac)) {
            mac = DEFAULT_VALUE;
            deviceFlags &= ~FLAG_HAS_MAC;
        }

        if (isIllegal(androidId)) {
            androidId = DEFAULT_VALUE;
            deviceFlags &= ~FLAG_HAS_ANDROID_ID;
        }

        // The flags are always between 0 and 7, so the modulo leaves them unchanged.
        deviceFlags = deviceFlags % 8;
        String deviceIdMD5 = MD5Util.toMd5(imei + "_" + mac + "_" + androidId);
        String deviceIdCRC = generateCrc(deviceIdMD5);

        // Suffix layout: the flags in hex, the algorithm-version character, the reserved
        // character, then the one-digit checksum of the MD5 string.
        String deviceIdSuffix = MD5Util.toHexString(deviceFlags) + ALG_VERSION + RESERVED_BIT + deviceIdCRC;

        return deviceIdMD5 + deviceIdSuffix;
    }

    private static String generateDeviceIdBase(String imei, String mac, String androidId) {
        // Uses the same "0" substitution as generateDeviceId but encrypts the joined string
        // instead of hashing it, and adds no flags.
        String raw = (isIllegal(imei) ? DEFAULT_VALUE : imei)
                + "_" + (isIllegal(mac) ? DEFAULT_VALUE : mac)
                + "_" + (isIllegal(androidId) ? DEFAULT_VALUE : androidId);

        return AESUtil.encryptData(raw);
    }

    // Weighted checksum (weights 2, 7, 1) reduced to a single hex digit
    private static String generateCrc(String data) {
        // The weights repeat 2, 7, 1 along the string. For "ab", the sum is 97*2 + 98*7 = 880; 880
        // % 16 = 0 and 15 - 0 = 15. The result is always 0 to 15, since crc is never negative.
        int[] w = {2,7,1};
        int c = 0;
        long crc = 0;

        for (int i = 0; i < data.length(); i++) {
            char f = data.charAt(i);
            int weight = w[c];
            c = (c + 1 >= w.length) ? 0 : c + 1;
            crc += (weight * f);
        }

        return MD5Util.toHexString((int) (15 - crc % 16));
    }

    private String getSystemSettingValue(String key) {
        try {
            // Any exception while reading the setting is treated as a missing value and returns
            // null.
            return Settings.System.getString(mContext.getContentResolver(),key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取SDK的版本号
     */
    public static String getSdkVersion() {
        return SDK_RELEASE_V;
    }


    private static class DeviceIdInfo implements Comparable<DeviceIdInfo>{
        /**
         * New records carry version 3, but records read from JSON take "ver" from the data, which
         * becomes 0 when the key is absent.
         */
        private int version = 3;

        private String deviceId;                    //本地流程生成的iqid
        private String deviceId_base;               //机器数据
        private String cloudId;                     //云端获取的iqid

        @SuppressWarnings("CanBeFinal")
        private String imei;
        @SuppressWarnings("CanBeFinal")
        private String mac_addr;
        @SuppressWarnings("CanBeFinal")
        private String androidId;
        @SuppressWarnings("WeakerAccess")
        private long timeStamp;
        private String serial;
        private String cuid;
        private String pkgName;
        @Override
        public String toString() {
            return "[imei: " + imei + ", mac_addr: " + mac_addr + ", androidId: "
                    + androidId + ", serial: " + serial + ", cuid: " + cuid + ", deviceId: "
                    + deviceId + ", base64 deviceId: " + deviceId_base + ", cloudId: " + cloudId
                    + ", version: " + version + ", pkgName: " + pkgName
                    + ", timestamp: " + timeStamp + "]";
        }

        /**
         * The keys here must match those read in createFromJson, including "ver" and "timestamp";
         * a put that throws leaves that field out.
         */
        public String toJson() {
            JSONObject object = new JSONObject();

            try {
                object.put("deviceId", deviceId);
                object.put("deviceId_base", deviceId_base);
                object.put("cloudId", cloudId);
                object.put("imei", imei);
                object.put("mac_addr", mac_addr);
                object.put("androidId", androidId);
                object.put("serial", serial);
                object.put("cuid", cuid);
                object.put("ver", version);
                object.put("pkgName", pkgName);
                object.put("timestamp", timeStamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object.toString();
        }

        @SuppressWarnings("UnusedReturnValue")
        private DeviceIdInfo update(DeviceIdInfo info) {
            // Hardware fields are overwritten only with non-empty values, so a known IMEI, MAC,
            // Android ID or serial is not erased. The remaining fields, cuid included, are copied
            // unconditionally.
            if (!TextUtils.isEmpty(info.imei)) {
                imei = info.imei;
            }

            if (!TextUtils.isEmpty(info.mac_addr)) {
                mac_addr = info.mac_addr;
            }

            if (!TextUtils.isEmpty(info.androidId)) {
                androidId = info.androidId;
            }

            if (!TextUtils.isEmpty(info.serial)) {
                serial = info.serial;
            }

            cuid = info.cuid;
            deviceId = info.deviceId;
            deviceId_base = info.deviceId_base;
            cloudId = info.cloudId;
            version = info.version;
            pkgName = info.pkgName;
            timeStamp = info.timeStamp;

            return this;
        }

        static DeviceIdInfo createFromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }

            try {
                JSONObject object = new JSONObject(json);

                String deviceId = object.optString("deviceId");
                String deviceIdBase = object.optString("deviceId_base");
                String cloudId = object.optString("cloudId");
                String imei = object.optString("imei");
                String macAddr = object.optString("mac_addr");
                String androidId = object.optString("androidId");
                String serial = object.optString("serial");
                String cuid = object.optString("cuid");
                int version = object.optInt("ver");
                String pkgName = object.optString("pkgName");
                long timeStamp = object.optLong("timestamp");

                // A record counts as present only with a package name, a deviceId and a
                // deviceId_base; otherwise, or on malformed JSON, the result is null and the
                // caller tries the next source.
                if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceIdBase)) {
                    DeviceIdInfo info = new DeviceIdInfo();
                    info.deviceId = deviceId;
                    info.deviceId_base = deviceIdBase;
                    info.cloudId = cloudId;
                    info.imei = imei;
                    info.mac_addr = macAddr;
                    info.androidId = androidId;
                    info.serial = serial;
                    info.cuid = cuid;
                    info.version = version;
                    info.pkgName = pkgName;
                    info.timeStamp = timeStamp;

                    return info;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        public boolean isValidated() {
            // Applies the same three-field rule as createFromJson, for records that parseFromFile
            // has just created.
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceId_base)) {
                return true;
            }

            return false;
        }

        @Override
        public int compareTo(DeviceIdInfo another) {
            // Orders by timestamp, compared explicitly rather than by subtraction, so a large
            // difference cannot overflow an int.
            return timeStamp < another.timeStamp ? -1 : (timeStamp == another.timeStamp ? 0 : 1);
        }
    }
}
