/*
 * Loads the bundled obravan.json asset into a static JSONObject and serves it, along with the
 * update URL and whether the COCOS_CREATOR flag is set. The first successful getConfig parses and
 * caches; later calls return the same object. The engine flag is likewise cached in a static int
 * after its first successful lookup.
 */
package com.obravan.config;

import android.content.Context;
import android.util.Log;

import com.obravan.app.GameApplication;
import com.obravan.sdk.common.utils.Utils;

import org.json.JSONObject;

public class ConfigManager {

    private static final String TAG = "ENJOY_GAME";
    private static final String SDK_CONFIG_FILE = "obravan.json";

    /**
     * Null until a load succeeds; a failed read or parse leaves it null, so the next call tries
     * again.
     */
    private static JSONObject _config;
    private static int gameEngine;// 0:not init, 1:cocos2dx, 2:cocos creator

    public static JSONObject getConfig() {
        return getConfig(GameApplication.getInstance());
    }

    public static JSONObject getConfig(Context context) {
        if (_config == null) {
            try {
                String _confString = Utils.getFromAssets(context, SDK_CONFIG_FILE);
                _config = new JSONObject(_confString);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Load Config Error => " + e.getMessage());
                // Any read or parse failure becomes an unchecked IllegalArgumentException, so
                // callers never receive a null config from this method.
                throw new IllegalArgumentException("Load Config Error!");
            }
        }
        return _config;
    }

    public static String getUpdateUrl() {
        try {
            JSONObject _config = getConfig(GameApplication.getInstance());
            String url = _config.getString("UPDATE_URL");
            return url;
        } catch (Exception e) {
            String msg = "CONFIG ERROR : UPDATE_URL NOT FOUND" + e.getMessage();
            Log.e(TAG, msg);
            throw new IllegalArgumentException(msg);
        }
    }

    public static boolean isCreatorGame() {
        // Once the flag is 1 or 2, the answer comes from it without touching the config again.
        if (gameEngine > 0) {
            return gameEngine == 2;
        } else {
            try {
                JSONObject _config = getConfig(GameApplication.getInstance());
                boolean isCreatorGame = _config.optBoolean("COCOS_CREATOR", false);
                gameEngine = isCreatorGame ? 2 : 1;
                return isCreatorGame;
            } catch (Exception e) {
                Log.e(TAG, "CONFIG ERROR : COCOS_CREATOR" + e, e);
                return false;
            }
        }
    }
}
