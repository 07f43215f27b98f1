/*
 * Turns a decoded JSON reply from the fingerprint signing request into a FingerPrintData holding
 * the fingerprint, expiry and ttl, or into a DFPErrorData holding the server message or a fixed
 * fallback text.
 */
package com.velreren.security.fingerprint.action;

import android.text.TextUtils;

import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.wrapper.log.FpDebugLog;

import org.json.JSONObject;

public class DFPRequestParser {

    private final static String DFP = "dfp";
    private final static String EXPIRE_AT = "expireAt";
    private final static String TTL = "ttl";

    private final static String RESPONSE_CODE = "code";
    private final static String RESPONSE_MESSAGE = "message";
    private final static String RESPONSE_RESULT = "result";
    private final static String SUCCESS_CODE = "0";

    /**
     * Returns null only for null input. Any reply other than code "0" with a result object is
     * turned into an error entity. optString gives the value's text, so a numeric 0 code matches
     * too.
     */
    public static DFPAbstractEntity parseData(JSONObject data) {
        FpDebugLog.log("FingerPrint", "parseData data : ", data);
        if (data == null) {
            return null;
        }

        if (data.has(RESPONSE_CODE) && SUCCESS_CODE.equals(data.optString(RESPONSE_CODE))) {
            // success
            if (data.has(RESPONSE_RESULT) && data.optJSONObject(RESPONSE_RESULT) != null) {
                JSONObject result = data.optJSONObject(RESPONSE_RESULT);

                    String dfp = result.optString(DFP);
                    String expireAt = result.optString(EXPIRE_AT);
                    String ttl = result.optString(TTL);
                    // All three fields must be non-empty. A result such as {dfp:"x", expireAt:"y"}
                    // with no ttl falls through to the failure branch below.
                    if (!TextUtils.isEmpty(dfp) && !TextUtils.isEmpty(expireAt) && !TextUtils.isEmpty(ttl)) {
                        return new FingerPrintData(dfp, expireAt, ttl);
                    }

            }
        }

        // failed
        if (data.has(RESPONSE_MESSAGE)) {
            return new DFPErrorData(data.optString(RESPONSE_MESSAGE));
        } else {
            return new DFPErrorData("Unknown error");
        }
    }
}
