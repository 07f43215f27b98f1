package com.obravan.account;

import android.util.Log;

import com.obravan.app.App;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Real-name binding status of the game's user, asked of the API server's real-name check.
 */
public class RealNameManager {

    private static final String TAG = "ENJOY_GAME";

    /**
     * Posts the user JSON's fields (and force) to the real-name check; the reply is logged.
     */
    public void checkRealNameBindingStatus(final String userJson, final boolean force) {
        App.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    JSONObject user = new JSONObject(userJson);
                    for (Iterator<String> it = user.keys(); it.hasNext(); ) {
                        String key = it.next();
                        params.put(key, user.optString(key));
                    }
                    params.put("force", force ? "1" : "0");
                    String result = HttpUtils_2.doPost(Hosts.getRealNameCheckUrl(), 5000, 15000, params);
                    Log.d(TAG, "RealName check => " + result);
                } catch (Exception e) {
                    Log.e(TAG, "RealName check error => " + e, e);
                }
            }
        });
    }
}
