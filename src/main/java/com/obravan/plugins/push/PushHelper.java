/*
 * Sends a push token update to the API server as an HTTP POST of the caller's parameters, inside a
 * Runnable handed to App.execute, and passes the raw response string to an optional callback.
 */
package com.obravan.plugins.push;

import android.content.Context;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;

import java.util.Map;

public class PushHelper {
    private static final String TAG = "ENJOY_GAME";

    public static final int PUSH_VENDOR_HUAWEI = 1;

    /**
     * 更新推送Token
     */
    public static void updateToken(final Context context, final Map<String, String> paramMap,
                                   final IPushResponseCallback onUpdateTokenCallback) {
        // A null context or null params return quietly with no callback; the context is not used
        // for anything else.
        if (context == null || paramMap == null) {
            return;
        }

        App.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "http://" + Hosts.API_SERVER + "/push/updateToken";
                    Log.d(TAG, "Push Token Update : " + url);

                    if (App.IS_DEBUG_MODE) {
                        for (String pkey : paramMap.keySet()) {
                            Log.d(TAG, "Push Token Update Param => " + pkey + " : " + paramMap.get(pkey));
                        }
                    }

                    // Timeouts are 3 * 1000 and 5 * 1000; if the post or anything else here
                    // throws, the callback is skipped and only the error is logged.
                    String resp = HttpUtils_2.doPost(url, 3 * 1000, 5 * 1000, paramMap);
                    Log.d(TAG, "Push Token Update Response => " + resp);

                    if (onUpdateTokenCallback != null) {
                        onUpdateTokenCallback.onResponse(resp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Push onToken Error => " + e.getMessage(), e);
                }
            }
        });
    }
}
