package com.obravan.plugins.ota;

import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.updater.UpdateAgent;

import org.json.JSONObject;

/**
 * OTA插件管理器: active when the settings hold an OTA section. A check asks the update server
 * through UpdateAgent, telling the user when there is an update.
 */
public class OTAManager {
    private static final String TAG = "ENJOY_GAME";

    private static final OTAManager _instance = new OTAManager();

    private boolean _isActive = false;

    public static OTAManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication application) {
        try {
            // A failure while reading the settings leaves OTA inactive.
            _isActive = ConfigManager.getConfig(application).has("OTA");
        } catch (Exception e) {
            Log.e(TAG, "OTA Config Error => " + e.getMessage(), e);
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
    }

    public void onActivityStop(GameActivity activity) {
    }

    public void onActivityResume(GameActivity activity) {
    }

    public void onActivityPause(GameActivity activity) {
    }

    public void onActivityDestroy(GameActivity activity) {
    }

    /** -1 when inactive, else 1 once the check has started. */
    public int checkForUpdate(GameActivity activity, String channel) {
        if (!_isActive) {
            return -1;
        }
        try {
            // Returns -3 when building the channel JSON or starting the check throws.
            UpdateAgent.getInstance().checkUpdate(activity, new JSONObject().put("channel", channel), true, null);
        } catch (Exception e) {
            Log.e(TAG, "OTA check error => " + e.getMessage(), e);
            return -3;
        }
        return 1;
    }
}
