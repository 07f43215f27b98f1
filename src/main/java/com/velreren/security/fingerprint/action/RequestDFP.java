/*
 * Fetches a device fingerprint from a signing endpoint and falls back through three stages when a
 * request fails. Each stage builds a POST carrying the cached fingerprint, the device environment
 * string and an HMAC over both, then sends it asynchronously. Replies go through DFPParser into
 * DFPRequestParser. The first attempt uses no DNS policy and the second adds DFPDNSPolicyImpl. The
 * third first makes sure a cloud IP list is stored, then sends with the DNS policy and the backup
 * flag set. A successful fingerprint is written to the static FingerPintHelper fields and to both
 * local caches before the caller's callback is told.
 */
package com.velreren.security.fingerprint.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.INetworkCallback;
import com.velreren.net.adapter.parser.StringResponseParser;
import com.velreren.security.fingerprint.FingerPrintManager;
import com.velreren.security.fingerprint.cache.LocalFingerPrintCacheHelper;
import com.velreren.security.fingerprint.dns.DFPDNSPolicyImpl;
import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDFP {

    private static final String TAG = "Finger:RequestDFP---->";

    /**
     * Starts stage one and returns at once. The outcome arrives later through callBack, as
     * onSuccess with the fingerprint or onFailed with a message.
     */
    public void requestFingerPrint(final Context context, final Callback<String> callBack) {

        // Stage one is a plain request. encounterFailedTime counts fallback stages, not individual
        // resends.
        boolean isUseWithDnsPolicy = false;
        boolean isUseBackUp = false;
        int encounterFailedTime = 1;
        doFailedStuf(context, isUseWithDnsPolicy, isUseBackUp, callBack, encounterFailedTime);

    }

    /**
     * Form parameter names for the POST body.
     */
    private static final String DFP = "dfp";
    private static final String DIM = "dim";
    private static final String VER = "ver";
    private static final String PLAT = "plat";
    private static final String SIG = "sig";
    private static final String SW_SIG = "sw_sig";

    /**
     * Builds one signing request. The dfp parameter is the cached fingerprint, or an empty string
     * when nothing is cached. dim comes from FingerPrintManager and is recomputed when
     * isRefreshEnv is true. retryTime is 0, so every further attempt is driven by the callbacks in
     * doFailedStuf and not by the HTTP layer.
     */
    private HttpRequest<DFPAbstractEntity> buildHttpRequest(final Context context, boolean isRefreshEnv, boolean isWithDnsPolicy,
                                                            boolean isUseBackUp) {
        String oldDfp = getCachedFingerPrint(context);
        String dim = FingerPrintManager.getInstance().getEnvInfo(context, isRefreshEnv);
        Log.d(TAG, "buildHttpRequest: " + dim);
        // The signed text is the dfp and dim values followed by the plat and ver values, "ANDROID"
        // then "6.0". These literals must change together with the params added below, or the
        // signature no longer covers what is sent.
        String data = oldDfp + dim + "ANDROID6.0";
        String sig = FingerPrintUtils.calcHmac(data);
        FpDebugLog.log(TAG, "dim is : ", dim);
        // The backup choice reaches the request only through this static setter; the builder below
        // is not told of it.
        FingerPintHelper.setIsUseBackUpIp(isUseBackUp);
        Log.d(TAG, "buildHttpRequest:oldDfp " + oldDfp);
        HttpRequest.Builder<DFPAbstractEntity> builder = new HttpRequest.Builder<DFPAbstractEntity>()
                .url("https://dfp.example/security/dfp/sign").parser(new DFPParser()).method(HttpRequest
                        .Method.POST).retryOnSslError(true).retryTime(0)
                .genericType(DFPAbstractEntity.class)
                .connectTimeout(10000)
                .callBackOnWorkThread().readTimeout(10000).addParam
                        (DFP, oldDfp).addParam(DIM, dim).addParam(VER, "6.0").addParam(PLAT, "ANDROID").addParam
                        (SIG, sig);
        // Only the second and third stages set this, so stage one sends without DFPDNSPolicyImpl.
        if (isWithDnsPolicy) {
            builder.dnsPolicy(new DFPDNSPolicyImpl(context));
        }
        return builder.build();
    }

    /**
     * Used only by the backup stage: DNS policy on, environment string not refreshed.
     */
    private HttpRequest<DFPAbstractEntity> buildHttpRequestWithDns(Context context,
                                                                   boolean isUseBackUp) {
        return buildHttpRequest(context, false, true, isUseBackUp);
    }

    /**
     * Looks in SharedPreferences first, then in the file cache. Both are read with usingExpired
     * false, so an expired fingerprint is still returned and sent. Returns an empty string, not
     * null, when context is null or neither cache holds a value.
     */
    private String getCachedFingerPrint(Context context) {
        String dfp = "";
        if (context == null) {
            return dfp;
        }

        LocalFingerPrintCacheHelper localCacheHelper = new LocalFingerPrintCacheHelper(context);
        try {
            dfp = localCacheHelper.readFingerPrintFromSP(false);
            if (dfp == null) {
                dfp = localCacheHelper.readFingerPrintFromFile(false);
            }
            if (dfp == null) {
                dfp = "";
            }


        }catch (FingerPrintExpiredException e){

        }
        return dfp;
    }

    /**
     * Saves a fresh fingerprint to the static FingerPintHelper fields, to SharedPreferences and to
     * the file cache. The same lastTime goes to all three, so later expiry checks from either
     * cache measure the ttl from the same save moment.
     */
    private void saveFingerPrintToLocalCache(Context context, FingerPrintData
            fingerPrintData) {
        if (context == null || fingerPrintData == null) {
            return;
        }

        FingerPintHelper.dfp = fingerPrintData.getFingerPrint();
        FingerPintHelper.expirtTime = fingerPrintData.getExpireTime();
        FingerPintHelper.ttl = fingerPrintData.getTtl();
        long lastTime = System.currentTimeMillis();
        FingerPintHelper.lastSaveTime = lastTime;

        LocalFingerPrintCacheHelper localCacheHelper = new LocalFingerPrintCacheHelper
                (context);
        localCacheHelper.writeFingerPrintToSP(fingerPrintData, lastTime);
        localCacheHelper.writeFingerPrintToFile(fingerPrintData, lastTime);
    }

    /**
     * Parser that the HTTP layer calls with the raw body. An empty body or invalid JSON yields
     * null, which onResponse treats as a failure and passes to the next stage. Valid JSON is
     * handed to DFPRequestParser.
     */
    class DFPParser extends StringResponseParser<DFPAbstractEntity> {
        @Override
        public DFPAbstractEntity parse(String str, String schedule) {
            if (FingerPrintUtils.isEmpty(str)) {
                return null;
            }
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(str);
                return DFPRequestParser.parseData(jsonObject);
            } catch (JSONException e) {
                FpDebugLog.log(TAG, e);
            }
            return null;
        }
    }

    /**
     * Sends a request without refreshing the environment string. It starts stage one and, when
     * called from doFailedStufReal, runs stage two.
     */
    private void doFailedStuf(Context context, boolean isUseWithDnsPolicy, boolean
            isUseBackUp, Callback<String> callBack, int encounterFailedTime) {
        doFailedStuf(context, false, isUseWithDnsPolicy, isUseBackUp, callBack,
                encounterFailedTime);
    }

    /**
     * Sends one request for the current stage and chooses what follows from the outcome. A
     * FingerPrintData ends the chain with caching and onSuccess. A DFPErrorData, a null result or
     * most transport errors go to doFailedStufReal, which advances the stage. A transport error
     * whose message is JSON with error_code 4202 resends at the same stage with isRefreshEnv true,
     * and error_code 4203 ends the chain.
     */
    private void doFailedStuf(Context context, boolean isRefreshEnv, boolean
            isUseWithDnsPolicy, boolean isUseBackUp, Callback<String> callBack, int encounterFailedTime) {
        buildHttpRequest(context, isRefreshEnv, isUseWithDnsPolicy, isUseBackUp).sendRequest(new
                                                                                                     INetworkCallback<DFPAbstractEntity>() {
                                                                                                         @Override
                                                                                                         public void onResponse(DFPAbstractEntity response) {
                                                                                                             FpDebugLog.log(TAG, "doFailedStuf onResponse fingerPrintData : ", response);

                                                                                                             // null here means DFPParser could not read the body,
                                                                                                             // for example an empty reply.
                                                                                                             if (response != null) {
                                                                                                                 if (response instanceof FingerPrintData) {
                                                                                                                     FingerPrintData fingerPrintData = (FingerPrintData) response;
                                                                                                                     // Caching runs before onSuccess, so anything the
                                                                                                                     // callback starts already sees the new fingerprint
                                                                                                                     // in FingerPintHelper and in both caches.
                                                                                                                     saveFingerPrintToLocalCache(context, fingerPrintData);

                                                                                                                     if (callBack != null) {
                                                                                                                         callBack.onSuccess(fingerPrintData.getFingerPrint());
                                                                                                                     }
                                                                                                                 } else if (response instanceof DFPErrorData) {
                                                                                                                     doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                                 }
                                                                                                             } else {
                                                                                                                 doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                             }


                                                                                                         }

                                                                                                         @Override
                                                                                                         public void onErrorResponse(Exception exception) {
                                                                                                             if (exception != null) {
                                                                                                                 String errorMsg = exception.getMessage();
                                                                                                                 // An empty message, such as a timeout's, moves to
                                                                                                                 // the next stage like any other failure.
                                                                                                                 if (!TextUtils.isEmpty(errorMsg)) {
                                                                                                                     String errorCode;
                                                                                                                     try {
                                                                                                                         // The exception message is parsed as JSON to read
                                                                                                                         // error_code. A message that is not JSON, such as
                                                                                                                         // plain text, throws and is handled as an ordinary
                                                                                                                         // failure below.
                                                                                                                         errorCode = new JSONObject(errorMsg).optString("error_code");
                                                                                                                         if ("4202".equals(errorCode)) {
                                                                                                                             // 4202 rebuilds the request with a recomputed
                                                                                                                             // environment string. encounterFailedTime is passed
                                                                                                                             // unchanged, so this resend does not move the chain
                                                                                                                             // to the next stage.
                                                                                                                             doFailedStuf(context, true, isUseWithDnsPolicy, isUseBackUp, callBack, encounterFailedTime);
                                                                                                                         } else if ("4203".equals(errorCode)) {
                                                                                                                             // 4203 stops here: no further stage runs and
                                                                                                                             // callBack is not called.
                                                                                                                             FpDebugLog.log(TAG, "finish because of 4203");
                                                                                                                         } else {
                                                                                                                             doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                                         }
                                                                                                                     } catch (JSONException e) {
                                                                                                                         doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                                     }
                                                                                                                 } else {
                                                                                                                     doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                                 }
                                                                                                             } else {
                                                                                                                 doFailedStufReal(context, callBack, encounterFailedTime);
                                                                                                                 FpDebugLog.log(TAG, "HttpException e : ", exception);
                                                                                                             }
                                                                                                         }
                                                                                                     });
    }

    /**
     * Advances the fallback. After a stage-one failure (counter 1) it runs stage two with the DNS
     * policy and counter 2, and after a stage-two failure (counter 2) it runs the backup stage.
     * Any other counter value does nothing. For example, a first request that times out arrives
     * with 1, and a failing DNS retry then arrives with 2, so the backup stage gives the final
     * outcome.
     */
    private void doFailedStufReal(Context context, Callback<String> callBack, int
            encounterFailedTime) {
        if (encounterFailedTime == 1) {
            boolean isNeedDns = true;
            boolean isUseBackUp = false;
            // Raising the counter before the call lets a second failure reach the backup branch
            // instead of repeating stage two.
            encounterFailedTime = 2;
            doFailedStuf(context, isNeedDns, isUseBackUp, callBack,
                    encounterFailedTime);
        } else if (encounterFailedTime == 2) {
            doFailedStufWithBackup(context, callBack);
        }

    }

    /**
     * The backup IP list is downloaded only when no cloud IP count is stored yet. If a count is
     * already stored, the request is sent at once with the stored IPs.
     */
    private void doFailedStufWithBackup(final Context context, final Callback<String> callBack) {
        // Receives the downloaded IP list, or an empty list when a count is already stored. A
        // non-empty list replaces the stored count and IPs. A stored count of zero or less after
        // that step ends with onFailed. For example, a download of 3 addresses stores a count of 3
        // and the request goes ahead. An empty download with no count stored fails with "download
        // ip from net is null".
        Callback<List<String>> onBackupIpList = new Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> backupIpList) {
                if (!backupIpList.isEmpty()) {
                    FingerPrintUtils.setCloudIpNum(context, backupIpList.size());
                    FingerPrintUtils.setCloudIp(context, backupIpList);
                }

                if (FingerPrintUtils.getCloudIpNum(context) <= 0) {
                    callBack.onFailed("download ip from net is null");
                    return;
                }
                // Final attempt, with the DNS policy on and the backup flag true. Every outcome
                // here ends the chain. Success caches and reports the fingerprint. An error reply,
                // a null result or a transport error is reported through onFailed and recorded
                // with saveErrDateToFile, and nothing is resent.
                buildHttpRequestWithDns(context, true).sendRequest(new
                                                                           INetworkCallback<DFPAbstractEntity>() {
                                                                               @Override
                                                                               public void onResponse(DFPAbstractEntity response) {
                                                                                   FpDebugLog.log(TAG, "doFailedStufWithBackup onResponse fingerPrintData : ", response);
                                                                                   if (response instanceof FingerPrintData) {
                                                                                       FingerPrintData fingerPrintData = (FingerPrintData) response;
                                                                                       saveFingerPrintToLocalCache(context, fingerPrintData);

                                                                                       if (callBack != null) {
                                                                                           callBack.onSuccess(fingerPrintData.getFingerPrint());
                                                                                       }
                                                                                   } else if (response instanceof DFPErrorData) {
                                                                                       String msg = "dfp data responsed successfully but it was error";
                                                                                       if (callBack != null) {
                                                                                           DFPErrorData errorData = (DFPErrorData) response;
                                                                                           // The caller gets the server's message, or "Unknown
                                                                                           // error" when the reply had none, as set by
                                                                                           // DFPRequestParser.
                                                                                           callBack.onFailed(errorData.getErrorMsg());
                                                                                       }
                                                                                       FingerPrintUtils.saveErrDateToFile(context, String.valueOf(response), 0, msg);
                                                                                   } else {
                                                                                       String msg = "dfp data responsed successfully but it was null";
                                                                                       callBack.onFailed("Unknown error");
                                                                                       FingerPrintUtils.saveErrDateToFile(context, null, 0, msg);
                                                                                   }
                                                                               }

                                                                               @Override
                                                                               public void onErrorResponse(Exception
                                                                                                                   exception) {
                                                                                   if (callBack != null) {
                                                                                       callBack.onFailed(exception.getMessage());
                                                                                   }
                                                                                   FpDebugLog.log(TAG, "HttpException e : ", exception, "; message : ", exception
                                                                                           .getMessage());
                                                                                   String msg = "dfp data responsed failed:" + exception.getMessage();
                                                                                   FingerPrintUtils.saveErrDateToFile(context, null, 0, msg);
                                                                               }
                                                                           });
            }

            // Reached when downloading the IP list fails, so the backup request is never sent.
            @Override
            public void onFailed(List<String> o) {
                if (callBack != null) {
                    callBack.onFailed("get remote Ip failed");
                }
                FingerPrintUtils.saveErrDateToFile(context, null, 0, "get remote Ip failed");
            }
        };
        // A stored count above zero skips the download. Passing an empty list leaves the stored
        // IPs as they are but still runs the request path in onSuccess.
        if (FingerPrintUtils.getCloudIpNum(context) <= 0) {
            FingerPrintUtils.getCloudIpList(onBackupIpList);
        } else {
            onBackupIpList.onSuccess(new ArrayList<String>());
        }
    }

}
