package com.obravan.config;

import com.obravan.app.GameApplication;
import com.obravan.report.Reporter;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The client's identity for the update and ext config servers: the fields of an event report
 * (without event and session) with the game id and the package. A new object every call.
 */
public class ConfigUtils {

    /**
     * Any failure, including while building the report fields, yields an empty object and never
     * null.
     */
    public static JSONObject getClientInfoJson() {
        try {
            JSONObject json = Reporter.getReportJson(0);
            // The event and session ids are dropped because this object identifies the client, not
            // one event.
            json.remove("eid");
            json.remove("sid");
            json.put("gid", BaseUtils.getGameID(GameApplication.getInstance()));
            json.put("pkg", BaseUtils.getPackageName(GameApplication.getInstance()));
            return json;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Each value becomes a string through optString. An empty object gives an empty map.
     */
    public static Map<String, String> getClientInfoMap() {
        JSONObject json = getClientInfoJson();
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
