/*
 * Resolves a persistent device identifier and caches it in memory, in shared preferences and in
 * files. getQyId goes through the singleton. It first looks for a valid id in the in-memory
 * record, then in a JSON record of all ids kept under one preference key or file, then in older
 * single-value preference keys and files. Only when all of these fail does it build the id from
 * the IMEI, an MD5 of the MAC address or an open UDID, in that order, and write the whole record
 * back to preferences and to a file through StorageHelper.
 */
package org.velreren.video.legacy;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.security.MD5Util;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

public class QyIdGetter {

    // 新老版本兼容，用于本地存储key的区分
    public static boolean IsCompatible = true;

    private static final String ID_SP_NAME = "deviceIds";

    /**
     * Key under which the whole QyIdInfo JSON is kept, both in preferences and, through
     * StorageHelper, as a file key.
     */
    private static final String ALL_KEY = "qyid_nodes";
    /**
     * Per-value keys from the older layout; this class only reads them and never writes them.
     */
    private static final String QYID_KEY = "qyid_v1";
    private static final String IMEI_KEY = "imei_v1";
    private static final String MACADDR_MD5_KEY = "md5_mac_v1x";
    private static final String OPENUDID_KEY = "openudid_v1";

    /**
     * Marker for a source that produced nothing; isValid treats it like an empty string, so a
     * stored "0" never counts as an id.
     */
    private static final String DEFAULT_VALUE = "0";

    /**
     * In-memory record filled from storage or by generation; once its qyid is valid, later calls
     * return it without touching storage.
     */
    private QyIdInfo mIdInfo = new QyIdInfo();
    private StorageHelper mStorageHelper = null;

    private QyIdGetter() {
    }

    /**
     * Holder idiom, so the singleton is built lazily on the first getInstance call, with JVM class
     * initialization running the construction once.
     */
    private static class InnerHolder {

        private static QyIdGetter sInstance = new QyIdGetter();
    }

    private static QyIdGetter getInstance() {
        return InnerHolder.sInstance;
    }

    public static String getQyId(Context context) {
        return getInstance().getQyIdInternal(context);
    }

    /**
     * A cached id wins; only an empty or "0" result triggers generation, which also persists what
     * it builds.
     */
    private String getQyIdInternal(Context context) {
        String qyId = getCachedQyId(context);
        if (!TextUtils.isEmpty(qyId) && !TextUtils.equals(qyId, DEFAULT_VALUE)) {
            return qyId;
        }
        return generateQyId(context);
    }

    /**
     * 获取保存在本地的qyId，保存顺序SP和文件。当本地数据无效时，返回空字符串
     */
    private String getCachedQyId(Context context) {
        if (isValid(mIdInfo.qyid)) {
            return mIdInfo.qyid;
        }

        // update keeps any qyid already in memory and replaces the three source values, so the
        // generation step below reuses the stored sources.
        QyIdInfo info = getCachedAllData(context);
        if (info != null) {
            mIdInfo.update(info);
            if (isValid(mIdInfo.qyid)) {
                return mIdInfo.qyid;
            }
        }

        // 取老版本单独保存的qyid值作为新版的qyid值
        String qyid = getFromSp(context, QYID_KEY);
        if (isValid(qyid)) {
            mIdInfo.qyid = qyid;
            return mIdInfo.qyid;
        }
        // This key lives in a separate default preference file that is read regardless of
        // IsCompatible.
        qyid = getFromOldSp(context, "QIYI_QIYIID");
        if (isValid(qyid)) {
            mIdInfo.qyid = qyid;
            return mIdInfo.qyid;
        }

        // Last source is the single-value file; a non-empty value goes into the record, and the
        // record is written to preferences under ALL_KEY only, not back to a file.
        qyid = getStorageHelper().getDataFromFile(context, StorageHelper.QYIDFILE);
        if (!TextUtils.isEmpty(qyid)) {
            mIdInfo.qyid = qyid;
            String jsonResult = mIdInfo.toString();
            // 放到SP方便使用
            saveToSp(context, ALL_KEY, jsonResult);

            return mIdInfo.qyid;
        }

        // An empty string tells getQyIdInternal to generate a new id.
        return "";
    }

    /**
     * Preferences are tried before the file. A record counts only if its qyid is valid, and null
     * means neither copy holds one.
     */
    private QyIdInfo getCachedAllData(Context context) {
        String qyIdJson = getFromSp(context, ALL_KEY);
        QyIdInfo info = parseInfo(qyIdJson);
        if (info != null && isValid(info.qyid)) {
            return info;
        }

        qyIdJson = getStorageHelper().getDataFromFile(context, ALL_KEY);
        info = parseInfo(qyIdJson);
        if (info != null && isValid(info.qyid)) {
            return info;
        }

        return null;
    }

    /**
     * Returns null for an empty or "0" input, for malformed JSON, or for JSON without a valid
     * qyid; missing fields become empty strings through optString.
     */
    private QyIdInfo parseInfo(String qyIdJson) {
        QyIdInfo info = null;
        if (isValid(qyIdJson)) {
            try {
                JSONObject obj = new JSONObject(qyIdJson);
                QyIdInfo parsed = new QyIdInfo(obj);
                if (isValid(parsed.qyid)) {
                    info = parsed;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return info;
    }


    /**
     * Fills only the source fields that are still empty, so values merged from storage are kept;
     * needSave records that the record changed.
     */
    private String generateQyId(Context context) {
        boolean needSave = false;
        if (TextUtils.isEmpty(mIdInfo.imei)) {
            mIdInfo.imei = getImei(context, false);
            needSave = true;
        }
        if (TextUtils.isEmpty(mIdInfo.macAddrMd5)) {
            mIdInfo.macAddrMd5 = getMacAddrMd5(context, false);
            needSave = true;
        }
        if (TextUtils.isEmpty(mIdInfo.openUdid)) {
            mIdInfo.openUdid = getOpenUdid(context, false);
            needSave = true;
        }

        // Example: imei "0", macAddrMd5 "0", openUdid "" and qyid empty make isReady false, so
        // this pass skips the per-value caches and asks the device sources directly.
        if (!mIdInfo.isReady()) {
            // 所有的生成都是无效的，则强行生成一次
            mIdInfo.imei = getImei(context, true);
            mIdInfo.macAddrMd5 = getMacAddrMd5(context, true);
            mIdInfo.openUdid = getOpenUdid(context, true);
            needSave = true;
        }

        // Priority is IMEI, then MAC MD5, then open UDID. With imei "0" and a valid hash, the hash
        // is chosen; if none is valid, the method returns an empty string.
        String qyId = "";
        if (isValid(mIdInfo.imei)) {
            qyId = mIdInfo.imei;
        } else if (isValid(mIdInfo.macAddrMd5)) {
            qyId = mIdInfo.macAddrMd5;
        } else if (isValid(mIdInfo.openUdid)) {
            qyId = mIdInfo.openUdid;
        }
        if (isValid(qyId)) {
            mIdInfo.qyid = qyId;
            needSave = true;
        }

        // The full record goes to both preferences and file, so either copy can restore it later.
        if (needSave) {
            String jsonResult = mIdInfo.toString();
            saveToSp(context, ALL_KEY, jsonResult);
            getStorageHelper().saveDataToFile(context, ALL_KEY, jsonResult);
        }

        return qyId;
    }

    /**
     * Without force, the older per-value caches are read first; a device that reports no IMEI
     * yields "0".
     */
    private String getImei(Context context, boolean force) {
        String imei = "";
        if (!force) {
            imei = getCachedImei(context);
        }
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        imei = DeviceUtil.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = QyIdGetter.DEFAULT_VALUE;
        }

        return imei;
    }

    private String getMacAddrMd5(Context context, boolean force) {
        String md5mac = "";
        if (!force) {
            md5mac = getCachedMacAddr(context);
        }
        if (!TextUtils.isEmpty(md5mac)) {
            return md5mac;
        }

        String mac = DeviceUtil.getMacAddress(context);
        // Separators and spaces are stripped and letters upper-cased before hashing, so "aa:bb-cc"
        // and "AABBCC" give the same MD5.
        String macStr = mac.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "").toUpperCase();
        if (!TextUtils.isEmpty(macStr)) {
            md5mac = MD5Util.toMd5(macStr);
        }

        if (TextUtils.isEmpty(md5mac)) {
            md5mac = QyIdGetter.DEFAULT_VALUE;
        }

        return md5mac;
    }

    private String getOpenUdid(Context context, boolean force) {
        String openUdid = "";

        if (!force) {
            openUdid = getCachedOpenUdid(context);
        }
        if (!TextUtils.isEmpty(openUdid)) {
            return openUdid;
        }

        // Unlike the other two sources, no "0" fallback is applied here; the value from ParamUtil
        // is used as returned.
        openUdid = ParamUtil.getOpenUdid(context);
        return openUdid;
    }

    /**
     * Reads preferences first, then the file, and returns empty when both are empty; a stored "0"
     * is returned as it is.
     */
    private String getCachedImei(Context context) {
        String imei = getFromSp(context, IMEI_KEY);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = getStorageHelper().getDataFromFile(context, StorageHelper.IMEIFILE);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        return "";
    }

    private String getCachedMacAddr(Context context) {
        String md5mac = getFromSp(context, MACADDR_MD5_KEY);
        if (!TextUtils.isEmpty(md5mac)) {
            return md5mac;
        }
        md5mac = getStorageHelper().getDataFromFile(context, StorageHelper.MACFILE);
        if (!TextUtils.isEmpty(md5mac)) {
            return md5mac;
        }

        return "";
    }

    private String getCachedOpenUdid(Context context) {
        String openUdid = getFromSp(context, OPENUDID_KEY);
        if (!TextUtils.isEmpty(openUdid)) {
            return openUdid;
        }
        openUdid = getStorageHelper().getDataFromFile(context, StorageHelper.OPENUDIDFILE);
        if (!TextUtils.isEmpty(openUdid)) {
        }
        return openUdid;
    }

    /**
     * The single validity rule used everywhere: non-empty and not "0".
     */
    private static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !TextUtils.equals(id, DEFAULT_VALUE);
    }

    /**
     * Created on first use and kept for the singleton's lifetime.
     */
    private StorageHelper getStorageHelper () {
        if (mStorageHelper == null) {
            mStorageHelper = new StorageHelper();
        }
        return mStorageHelper;
    }

    private String getSpName() {
        return IsCompatible ? "base_core_file" : ID_SP_NAME;
    }

    private String getFromOldSp(Context context, String key) {
        return PrefUtil.getV1SpValue(context, "default_sharePreference", key);
    }

    private String getFromSp(Context context, String key) {
        return PrefUtil.getV1SpValue(context, getSpName(), key);
    }

    private void saveToSp(Context context, String key, String data) {
        PrefUtil.putV1SpValue(context, getSpName(), key, data);
    }

    /**
     * Holds the id and its three sources. toString and the JSON constructor use the same four
     * field names, so a saved record reads back into the same fields.
     */
    private static class QyIdInfo {
        String qyid = "";
        String imei = "";
        String macAddrMd5 = "";
        String openUdid = "";


        QyIdInfo() {
        }

        QyIdInfo(JSONObject json) {
            qyid = json.optString("qyid");
            imei = json.optString("imei");
            macAddrMd5 = json.optString("macAddrMd5");
            openUdid = json.optString("openUdid");
        }

        /**
         * True when at least one field, qyid included, is usable.
         */
        boolean isReady() {
            return isValid(qyid) || isValid(imei)
                    || isValid(macAddrMd5) || isValid(openUdid);
        }

        /**
         * Source fields are always replaced, even when other holds empty values.
         */
        void update(QyIdInfo other) {
            if (TextUtils.isEmpty(qyid)) {
                // qyId一旦生成不再改变
                qyid = other.qyid;
            }
            imei = other.imei;
            macAddrMd5 = other.macAddrMd5;
            openUdid = other.openUdid;
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("qyid", qyid);
                json.put("imei", imei);
                json.put("macAddrMd5", macAddrMd5);
                json.put("openUdid", openUdid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }


}
