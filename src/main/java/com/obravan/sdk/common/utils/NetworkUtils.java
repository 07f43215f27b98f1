/*
 * Reads connectivity and the carrier name from the application singleton without throwing: any
 * failure turns into the no-network answer 0 or an empty name.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obravan.app.GameApplication;

/**
 * Network facts of the running application: type 0 no connection, 1 mobile, 2 other.
 */
public class NetworkUtils {

    public static int getNetworkType() {
        try {
            Context context = GameApplication.getInstance();
            // Mobile is tested only once a network is up: with Wi-Fi connected, for example, the
            // result is 2.
            if (!BaseUtils.isNetworkAvailable(context)) {
                return 0;
            }
            return BaseUtils.isMobileNetwork(context) ? 1 : 2;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getNetworkOperatorName() {
        try {
            TelephonyManager tm = (TelephonyManager) GameApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a null name both become an empty string.
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
