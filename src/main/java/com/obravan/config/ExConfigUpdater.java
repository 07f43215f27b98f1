/*
 * Fetches an extra configuration from the API server and delivers it to the game through the
 * offlineConfigUpdateCallback game function. checkUpdate answers from the in-memory cache when one
 * exists; otherwise it works on App.execute, trying the remote POST first and falling back to the
 * copy saved on disk by the last successful fetch. Only a remote fetch fills the static cache and
 * rewrites the local file, so a local fallback is parsed again on each call.
 */
package com.obravan.config;

import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.BaseGame;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class ExConfigUpdater {

    private final static String TAG = "ENJOY_GAME";
    private final static String LOCAL_EX_CONFIG_FILENAME = "ex_config.json";
    /**
     * Holds only a successful remote response; once set, both getters return it with no network or
     * disk access.
     */
    private static JSONObject _cachedConfig;

    public static void checkUpdate() {
        if (_cachedConfig != null) {
            // Returning here means a cached result is not refreshed again while the process lives.
            BaseGame.callGameFunction("offlineConfigUpdateCallback", _cachedConfig.toString());
            return;
        }
        App.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject result = getRemoteConfig();
                if (result == null) {
                    // The remote fetch returns null both for an empty body and for any exception,
                    // so either case falls back to disk.
                    result = getLocalConfig();
                }
                // When both sources fail, the game gets no callback at all.
                if (result != null) {
                    BaseGame.callGameFunction("offlineConfigUpdateCallback", result.toString());
                }
            }
        });
    }

    public static JSONObject getRemoteConfig() {
        if (_cachedConfig != null) {
            return _cachedConfig;
        }
        try {
            String server = "http://" + Hosts.API_SERVER + "/exconfig/update";
            //增加参数
            Map<String, String> data = ConfigUtils.getClientInfoMap();
            if (App.IS_DEBUG_MODE) {
                Log.d(TAG, "Start ExConfig Update : " + server);
                for (final String key : data.keySet()) {
                    Log.d(TAG, "ExConfig Update Param => " + key + " : " + data.get(key));
                }
            }

            // The client info map is sent as the POST parameters, with 3000 and 5000 passed to the
            // helper as its limits.
            String response = HttpUtils_2.doPost(server, 3000, 5000, data);
            if (TextUtils.isEmpty(response)) {
                return null;
            }

            // Parsing comes before saving, so a body that is not valid JSON throws, skips the save
            // and leaves both cache and file as they were.
            _cachedConfig = new JSONObject(response);
            Utils.saveLocalConfig(LOCAL_EX_CONFIG_FILENAME, response);
            return _cachedConfig;

        } catch (Exception e) {
            Log.e(TAG, "Error When Update ExConfig => " + e, e);
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getLocalConfig() {
        if (_cachedConfig != null) {
            return _cachedConfig;
        }
        String localConfig = Utils.loadLocalConfig(LOCAL_EX_CONFIG_FILENAME);
        if (TextUtils.isEmpty(localConfig)) {
            return null;
        }
        try {
            return new JSONObject(localConfig);
        } catch (Exception e) {
            Log.e(TAG, "getLocalConfig Error => " + e, e);
            e.printStackTrace();
            return null;
        }
    }

}
