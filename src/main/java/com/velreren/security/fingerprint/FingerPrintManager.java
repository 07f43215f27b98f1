/*
 * Serves a device fingerprint ("dfp") and a device-info string ("dim") from layered caches and
 * fills gaps in the background. Reads check FingerPintHelper's in-memory values first, then
 * LocalFingerPrintCacheHelper's shared-preferences store, then its file copy. A missing
 * fingerprint triggers a server request through RequestDFP, and missing device info triggers
 * collection through DataCollector; both are posted via FpPostRunnable. getAllFingerPrintInfo
 * combines both values with an HMAC signature.
 */
package com.velreren.security.fingerprint;

import android.content.Context;
import android.util.Base64;
import android.text.TextUtils;

import com.velreren.security.fingerprint.action.Callback;
import com.velreren.security.fingerprint.action.DataCollector;
import com.velreren.security.fingerprint.action.RequestDFP;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;
import com.velreren.security.fingerprint.wrapper.schedule.FpPostRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取本地保存的指纹数据管理类
 */
public class FingerPrintManager {

    public static final String TAG = "FingerPrintManager : ";

    /**
     * 构造单例
     *
     * @return 返回单例
     */
    public static FingerPrintManager getInstance() {
        // Holder idiom: the instance is created when SingletonHolder is first loaded, that is, on
        // the first getInstance call.
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static FingerPrintManager instance = new FingerPrintManager();
    }

    private FingerPrintManager() {

    }

    /**
     * 获取指纹数据
     *
     * @param context 应用context
     * @return 指纹数据
     */
    public String getCachedFingerPrint(Context context) {
        String cached = FingerPintHelper.getCachedDFP();
        if (!FingerPrintUtils.isEmpty(cached)) {
            return cached;
        }
        String fingerPrint = null;
        try {
            // The file copy is read only when SP gives null or "". An expired-fingerprint
            // exception from either store ends the lookup and is only logged.
            fingerPrint = getSPCachedFingerPrint(context);
            if (TextUtils.isEmpty(fingerPrint)) {
                fingerPrint = getFileCachedFingerPrint(context);
            }
        } catch (FingerPrintExpiredException e) {
            FpDebugLog.log(TAG, e);
        }
        // Callers never get null; every miss or expiry ends as "".
        if (fingerPrint == null) {
            fingerPrint = "";
        }
        return fingerPrint;
    }

    private String getSPCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        return helper.readFingerPrintFromSP();
    }

    /**
     * 仅获取SP中缓存的指纹数据
     * @param context
     * @return 指纹数据，未获取到则为空串
     */
    public String getOnlySPCachedFingerPrint(Context context) {
        String cached = FingerPintHelper.getCachedDFP();
        if (!FingerPrintUtils.isEmpty(cached)) {
            return cached;
        }
        String fingerPrint = "";
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        try {
            // Unlike getCachedFingerPrint, this never consults the file copy, so a value present
            // only in the file reads as "".
            fingerPrint = helper.readFingerPrintFromSP();
        } catch (FingerPrintExpiredException e) {
            FpDebugLog.log(TAG, e);
            return "";
        }

        if (fingerPrint == null) {
            fingerPrint = "";
        }
        return fingerPrint;
    }


    private String getFileCachedFingerPrint(Context context) throws FingerPrintExpiredException {
        LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
        return helper.readFingerPrintFromFile();
    }

    /**
     * 获取指纹数据,未获取到，请求获取
     *
     * @param context  应用context
     * @param callback 结果回调
     * @return 获取到本地指纹数据则回传，未获取到则返回空串，结果会通过回调返回
     */
    public String getCachedFingerPrintOrDoRequest(Context context, Callback<String> callback) {
        // Set only while still null, so a later call with another context does not replace it.
        if (FpApplication.sApplication == null) { // 适配单独使用开发者未保存application的情况
            FpApplication.sApplication = context.getApplicationContext();
        }

        String result = getCachedFingerPrint(context);
        if (TextUtils.isEmpty(result)) {
            // Returns "" at once and leaves the callback to RequestDFP on the posted task. In the
            // cached branch the callback runs synchronously before returning, and a null callback
            // is skipped.
            doRequestToServer(context, callback);
        } else {
            if (callback != null) {
                callback.onSuccess(result);
            }
        }
        return result;
    }

    private void doRequestToServer(Context context, Callback<String> callback) {
        FpPostRunnable.postRunnable(new RequestDFRunnable(context, callback));
    }

    /**
     * 异步向服务端请求指纹数据
     */
    private class RequestDFRunnable implements Runnable {

        private Context context;
        private Callback<String> callBack;

        public RequestDFRunnable(Context context, Callback<String> callBack) {
            this.context = context;
            this.callBack = callBack;
        }

        @Override
        public void run() {
            RequestDFP requestDFP = new RequestDFP();
            requestDFP.requestFingerPrint(context, callBack);
        }
    }

    /**
     * 获取环境硬件指纹信息
     *
     * @param context   应用context
     * @param onlyModel 仅获取机型相关
     * @return 返回硬件指纹信息
     */
    public String getEnvInfo(Context context, boolean onlyModel) {
        String collectEnvStr = collectEnvInfo(context, onlyModel);
        return collectEnvStr;
    }

    private static String collectEnvInfo(Context context, boolean onlyModel) {
        DataCollector collector = new DataCollector(context);
        collector.collectDeviceInfo(onlyModel);
        // Flag 2 is Base64.NO_WRAP, so the encoded string has no line breaks; the bytes come from
        // the platform default charset.
        byte[] bytes = collector.getJsonString(onlyModel).getBytes();
        String dimEncodeString = new String(Base64.encode(bytes, 2));
        LocalFingerPrintCacheHelper cacheHelper = new LocalFingerPrintCacheHelper(context);
        // Model-only results are returned without being stored, leaving the cached full device
        // info untouched.
        if (!onlyModel) {
            cacheHelper.writeDevInfoDataToBigSP(dimEncodeString);
            cacheHelper.writeDevInfoDataToFile(dimEncodeString);
        }
        return dimEncodeString;
    }

    private static class CollectDevInfoRunnable implements Runnable {

        Context context;

        private CollectDevInfoRunnable(Context context) {
            // Keeps the application context, so the posted task does not hold on to an Activity
            // passed in.
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            FingerPrintManager.collectEnvInfo(context, false);
        }
    }

    private void collectDevInfoAsync(Context context) {
        FpPostRunnable.postRunnable(new CollectDevInfoRunnable(context));
    }

    /**
     * 获取缓存的设备信息数据
     *
     * @param context 应用context
     * @return 返回收集到的设备指纹信息
     */
    public String getCachedEnvInfo(Context context) {
        String dim = FingerPintHelper.getCachedDim();
        if (!FingerPrintUtils.isEmpty(dim)) {
            return dim;
        } else {
            LocalFingerPrintCacheHelper helper = new LocalFingerPrintCacheHelper(context);
            String readDimDataFromBigSPString = helper.readDevInfoDataFromBigSP();
            // The file is tried only when BigSP returns null; an empty string from BigSP skips it
            // but still triggers async collection below.
            if (readDimDataFromBigSPString == null) {
                readDimDataFromBigSPString = helper.readDevInfoDataFromFile();
            }
            if (TextUtils.isEmpty(readDimDataFromBigSPString)) { // 未获取到则异步获取
                // Collection runs in the background, so this call still returns ""; a later call
                // can find the stored value.
                collectDevInfoAsync(context);
            }
            return readDimDataFromBigSPString == null ? "" : readDimDataFromBigSPString;
        }
    }


    /**
     * 获取所有设备信息数据，包括dfp,dim,ver,plat,sig(hash值)
     *
     * @param context 应用context
     * @return 返回所有设备信息字段
     */
    public JSONObject getAllFingerPrintInfo(Context context) {
        // The object is cached only once dfp and dim are both present and every put succeeded.
        // Later calls then return the same object without reading again.
        if (FingerPintHelper.liteDim != null) {
            return FingerPintHelper.liteDim;
        } else {
            JSONObject jsonObject = new JSONObject();

            try {
                String dfpString = getCachedFingerPrint(context);
                String dimString = getCachedEnvInfo(context);
                // The signature covers dfp, then dim, then the literal "ANDROID6.0", which matches
                // the plat and ver values put below; changing either constant needs the same
                // change here. Example: dfp "a" and dim "b" give the HMAC input "abANDROID6.0".
                String sigString = FingerPrintUtils.calcHmac(dfpString + dimString + "ANDROID6.0");

                jsonObject.put("dfp", dfpString);
                jsonObject.put("dim", dimString);
                jsonObject.put("ver", "6.0");
                jsonObject.put("plat", "ANDROID");
                jsonObject.put("sig", sigString);
                if (!TextUtils.isEmpty(dfpString) && !TextUtils.isEmpty(dimString)) {
                    FingerPintHelper.liteDim = jsonObject;
                }

            } catch (JSONException e) {
                // The returned object keeps whatever keys were put before the exception, and it is
                // not cached.
                FpDebugLog.log(TAG, e);
            }
            return jsonObject;
        }
    }

}
