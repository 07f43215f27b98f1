/*
 * Stand-in for the Pangle (TT) ad SDK, an ad network that can't be had here. Every load is
 * filled, on the main looper, with one ad whose view is a placeholder: a solid shape with the word AD.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init " + config.appId);
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
