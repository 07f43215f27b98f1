/*
 * A process-wide singleton. onApplicationCreate stores the PUSH section and sets the active flag,
 * setUserInfo records the game's user, and onToken sends a copy of that user with the new token
 * through PushHelper, whose reply goes to the callback. onActivityCreate only logs the section.
 */
package com.obravan.plugins.push;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送插件管理器: active when the settings hold a PUSH section. It keeps the game's user for the
 * token update (PushHelper.updateToken) that a push service's new token starts.
 */
public class PushManager {
    private static final String TAG = "ENJOY_GAME";

    private static final PushManager _instance = new PushManager();

    private boolean _isActive = false;
    private JSONObject _config;
    private final Map<String, String> _userInfo = new HashMap<>();

    public static PushManager getInstance() {
        return _instance;
    }

    public void onApplicationCreate(GameApplication application) {
        try {
            JSONObject cfg = ConfigManager.getConfig(application);
            if (!cfg.has("PUSH")) {
                Log.w(TAG, "No Push Provider Defined.");
                return;
            }
            _config = cfg.getJSONObject("PUSH");
            _isActive = true;
        } catch (Exception e) {
            Log.e(TAG, "Push Config Error => " + e.getMessage(), e);
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
        if (_isActive) {
            Log.d(TAG, "Push enabled => " + _config);
        }
    }

    public boolean isEnabled() {
        return _isActive;
    }

    public void setUserInfo(Context context, String cpid, String uid, String uname) {
        // Each call overwrites all three fields; until it is first called, a token is sent with no
        // user fields.
        _userInfo.put("cpid", cpid);
        _userInfo.put("uid", uid);
        _userInfo.put("uname", uname);
    }

    /** Sends the push service's token with the game's user to the server. */
    public void onToken(Context context, String token, IPushResponseCallback callback) {
        // The copy keeps the token out of _userInfo, and a later setUserInfo leaves the params
        // already handed to PushHelper unchanged.
        Map<String, String> params = new HashMap<>(_userInfo);
        params.put("token", token);
        PushHelper.updateToken(context, params, callback);
    }
}
