/*
 * Static plugin settings: an image resource map seeded with one entry, a list of order key names,
 * and the application context. init stores the context and sets PluginFlags.initialized;
 * getApplicationContext returns null until init has run.
 */
package com.bramelio.plugin.state;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public final class PluginConfig {

    public static HashMap imageResources = new HashMap();

    public static ArrayList orderKeys = new ArrayList();

    static Context context;

    public static void init(Context context) {
        PluginConfig.context = context;
        PluginFlags.initialized = true;
    }

    static {
        PluginConfig.imageResources.put("tips_bg.9.png", 0);
        PluginConfig.orderKeys.add("mhtOrderTimeOut");
        PluginConfig.orderKeys.add("payChannelType");
        PluginConfig.orderKeys.add("mhtReserved");
        PluginConfig.orderKeys.add("consumerId");
        PluginConfig.orderKeys.add("consumerName");
    }

    public static Context getApplicationContext() {
        return context;
    }
}
