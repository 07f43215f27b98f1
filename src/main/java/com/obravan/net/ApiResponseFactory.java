/*
 * Turns the HTTP response of one API call into a map of fields that the caller reads by key.
 * BaseUtils.getStringResponse extracts the body text and is handed the same map; when that text is
 * empty the map is returned as it stands. Otherwise apiId, the index used by Hosts.getApiUrls,
 * chooses a parser: 0 for login, 13 and 15 for their own order shapes, and the other listed
 * indexes for a generic order. Each parser writes fields in order and stops silently at the first
 * missing or malformed one, keeping the fields already written.
 */
package com.obravan.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.sdk.common.utils.BaseUtils;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseFactory {
    
    public static Object getResponse(Context context, int apiId, HttpResponse response, String account) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        String jsonStr = BaseUtils.getStringResponse(response, context, result, apiId);
        if (App.IS_DEBUG_MODE) {
            Log.d("ENJOY_GAME", "URS Response => " + jsonStr);
        }
        if (TextUtils.isEmpty(jsonStr)) {
            return result;
        }
        // apiId is the index into the URL table in Hosts
        switch (apiId) {
        case 0:
            parseLogin(result, jsonStr);
            break;

        // Index 6 is not listed, so like any index above 29 it reaches default and gets no
        // parsing.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 14:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
            parseGetOrder(result, jsonStr);
            break;

        case 13:
            parseGetAlipayOrder(result, jsonStr);
            break;

        case 15:
            parseGetQQOrder(result, jsonStr);
            break;

        default:
            break;

        }
        
        return result;
    }

    /**
     * Stores oid as a string and the whole parsed object under data; a missing oid throws before
     * either is stored. Example: {"oid":"A1","x":1} gives oid "A1" and data holding both keys.
     */
    private static void parseGetOrder(HashMap<String, Object> decodeResult, String jsonStr) {
        if (jsonStr == null)
            return;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                decodeResult.put("oid", json.getString("oid"));
                decodeResult.put("data", json);
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * Reads oid, url_params and token in that order; if only token is missing, oid and url_params
     * are still in the map.
     */
    private static void parseGetQQOrder(HashMap<String, Object> decodeResult, String jsonStr) {
        if (jsonStr == null)
            return;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                decodeResult.put("oid", json.getString("oid"));
                decodeResult.put("url_params", json.getString("url_params"));
                decodeResult.put("token", json.getString("token"));
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * The required uid, u, access_token and refresh_token come first, and a missing one throws
     * past every optional field after it. Each t_ field is copied only when present, while ext and
     * config must be JSON objects and are stored as their string form.
     */
    private static void parseLogin(HashMap<String, Object> decodeResult, String jsonStr) {
        if (jsonStr == null)
            return;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                decodeResult.put("uid", json.getString("uid"));
                decodeResult.put("u", json.getString("u"));
                decodeResult.put("access_token", json.getString("access_token"));
                decodeResult.put("refresh_token", json.getString("refresh_token"));
                if (json.has("isreg")) {
                    decodeResult.put("isreg", json.getString("isreg"));
                }
                if (json.has("t_uid")) {
                    decodeResult.put("t_uid", json.getString("t_uid"));
                }
                if (json.has("t_uname")) {
                    decodeResult.put("t_uname", json.getString("t_uname"));
                }
                if (json.has("t_uavatar")) {
                    decodeResult.put("t_uavatar", json.getString("t_uavatar"));
                }
                if (json.has("t_usex")) {
                    decodeResult.put("t_usex", json.getString("t_usex"));
                }
                if (json.has("t_unick")) {
                    decodeResult.put("t_unick", json.getString("t_unick"));
                }
                if (json.has("t_uaudit")) {
                    decodeResult.put("t_uaudit", json.getString("t_uaudit"));
                }

                // If ext is present but not an object, getJSONObject throws, and config is skipped
                // as well.
                if (json.has("ext")) {
                    decodeResult.put("ext", json.getJSONObject("ext").toString());
                }

                if (json.has("config")) {
                    decodeResult.put("config", json.getJSONObject("config").toString());
                }
            }
        }
        catch (JSONException e) {
        }
    }

    /**
     * There is no empty check here, but getResponse has already returned on empty text; ap is read
     * before oid, so a missing ap leaves neither in the map.
     */
    private static void parseGetAlipayOrder(HashMap<String, Object> decodeResult, String jsonStr) {
        if (jsonStr == null)
            return;
        try {
            JSONObject json = new JSONObject(jsonStr);
            decodeResult.put("ap", json.getString("ap"));
            decodeResult.put("oid", json.getString("oid"));
        }
        catch (JSONException e) {
        }

    }

}
