/* Stand-in for the UMeng analytics SDK's configuration (an analytics service that can't be had here): it logs what it is given. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("UMeng", "preInit " + appKey + " " + channel);
    }

    /**
     * Ignores pushSecret; only logs.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("UMeng", "init " + appKey + " " + channel + " " + deviceType);
    }
}
