/*
 * Drains the stream into memory, decodes it as UTF-8 JSON and builds an UpdataInfo; the stream is
 * read to its end but not closed here.
 */
package com.obravan.sdk.common.plugin.manager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the plugin check reply: {"version":int,"url":..,"description":..,"needRestart":bool}.
 */
public class UpdataInfoParser {

    public static UpdataInfo getUpdateInfo(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        // version and url are required and throw JSONException when absent; description defaults
        // to an empty string and needRestart to false.
        return new UpdataInfo(json.getInt("version"), json.getString("url"),
                json.optString("description"), json.optBoolean("needRestart"));
    }
}
