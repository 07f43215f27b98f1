/*
 * Global switches: initialized is set by PluginConfig.init; enabled starts true.
 */
package com.bramelio.plugin.state;

public final class PluginFlags {

    public static boolean initialized = false;
    public static boolean enabled = true;
}
