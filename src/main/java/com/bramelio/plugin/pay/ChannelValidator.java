package com.bramelio.plugin.pay;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Whether the plugin can pay an order: the order must name its pay channel (payChannelType).
 */
public class ChannelValidator {

    public static boolean isSupported(HashMap order) {
        // A null order or an absent or empty payChannelType is unsupported. A value that is not a
        // String makes the cast throw.
        return order != null && !TextUtils.isEmpty((String) order.get("payChannelType"));
    }
}
