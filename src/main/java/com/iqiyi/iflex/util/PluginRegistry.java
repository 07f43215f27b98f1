/*
 * Wires and looks up the components that loaded plugins declare, reading each plugin's parsed
 * package from iFlex.getLoadedPlugins() at call time. Plugins loaded after a registerReceivers
 * call are not registered by it.
 */
package com.iqiyi.iflex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageParser;

import com.iqiyi.iflex.PluginApk;
import com.iqiyi.iflex.iFlex;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of the loaded plugins: their receivers registered with the host, and the
 * plugin that declares a class.
 */
public class PluginRegistry {

    /**
     * A receiver class that can't be loaded or built throws and stops the loop, and receivers
     * registered before it stay registered. Each receiver gets one instance, shared by all its
     * filters; a receiver with no filters is built but never registered.
     */
    public static void registerReceivers(Context context) throws Exception {
        for (PluginApk apk : iFlex.getLoadedPlugins()) {
            for (PackageParser.Activity receiver : apk.getPackage().receivers) {
                // Class.newInstance needs an accessible no-argument constructor on the receiver
                // class.
                BroadcastReceiver instance = (BroadcastReceiver) apk.getClassLoader().loadClass(receiver.className).newInstance();
                for (PackageParser.ActivityIntentInfo filter : receiver.intents) {
                    context.registerReceiver(instance, filter);
                }
            }
        }
    }

    /**
     * Returns the first loaded plugin, in list order, that declares a component with exactly this
     * class name, or null when none does.
     */
    public static PluginApk getPluginByClassName(String className) {
        for (PluginApk apk : iFlex.getLoadedPlugins()) {
            PackageParser.Package pkg = apk.getPackage();
            List<PackageParser.Component<?>> components = new ArrayList<>();
            components.addAll(pkg.activities);
            components.addAll(pkg.receivers);
            components.addAll(pkg.services);
            components.addAll(pkg.providers);
            for (PackageParser.Component<?> component : components) {
                if (component.className.equals(className)) {
                    return apk;
                }
            }
        }
        return null;
    }
}
