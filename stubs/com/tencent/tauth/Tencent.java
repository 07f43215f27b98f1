/* Stand-in for the Tencent (QQ) sign-in SDK (a sign-in service that can't be had here): it only records the app it is made for. */
package com.tencent.tauth;

import android.content.Context;
import android.util.Log;

public class Tencent {

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.i("Tencent", "createInstance " + appId);
        return new Tencent(appId);
    }
}
