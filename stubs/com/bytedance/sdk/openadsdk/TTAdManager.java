/*
 * Stand-in for the Pangle (TT) ad SDK, an ad network that can't be had here. Every load is
 * filled, on the main looper, with one ad whose view is a placeholder: a solid shape with the word AD.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
