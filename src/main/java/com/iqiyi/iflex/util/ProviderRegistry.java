/*
 * Gathers the ProviderInfo of every provider in each loaded plugin and keeps the list in a shared
 * concurrent map, keyed by that plugin's context.
 */
package com.iqiyi.iflex.util;

import android.content.Context;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.iFlex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The content providers of the loaded plugins, by plugin context.
 */
public class ProviderRegistry {

    public static Map<Context, List<ProviderInfo>> providers = new ConcurrentHashMap<>();

    /**
     * Calling this again overwrites each loaded plugin's entry through put. A plugin with no
     * providers gets an empty list, not a missing key.
     */
    public static void installProviders() {
        for (PluginApk apk : iFlex.getLoadedPlugins()) {
            List<ProviderInfo> infos = new ArrayList<>();
            for (PackageParser.Provider provider : apk.getPackage().providers) {
                infos.add(provider.info);
            }
            providers.put(apk.getPluginContext(), infos);
        }
    }
}
