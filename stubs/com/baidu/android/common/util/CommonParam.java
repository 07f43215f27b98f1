/* Stand-in for the Baidu common SDK's CUID (a device id service that can't be had here): it has no id to give. */
package com.baidu.android.common.util;

import android.content.Context;

public class CommonParam {

    public static String getCUID(Context context) {
        return "";
    }
}
