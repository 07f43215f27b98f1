/*
 * Looks up string values in the GAME_INFO object of ConfigManager's config, falling back to the
 * caller's default.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;

import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * The channel and game id of GAME_INFO in assets/obravan.json, for a manifest that holds placeholders.
 */
public class ChannelUtil {

    public static String getChannel(Context context, String defaultValue) {
        return getGameInfo(context, "OBRAVAN_CPID", defaultValue);
    }

    public static String getGAMEID(Context context, String defaultValue) {
        return getGameInfo(context, "GAME_ID", defaultValue);
    }

    private static String getGameInfo(Context context, String key, String defaultValue) {
        try {
            JSONObject gameInfo = ConfigManager.getConfig(context).optJSONObject("GAME_INFO");
            // has() guards getString, and any exception from reading the config is swallowed, so
            // the caller gets either the stored value or defaultValue.
            if (gameInfo != null && gameInfo.has(key)) {
                return gameInfo.getString(key);
            }
        } catch (Exception ignored) {
        }
        return defaultValue;
    }
}
