package com.obravan.sdk.common.plugin.manager;

/**
 * Told when the plugin package that PluginManager installs is added, removed or replaced.
 */
public interface IPluginInstallCallback {

    /**
     * The package whose install events this callback wants.
     */
    String getPackageName();

    void onAdded(boolean needRestart);

    void onRemoved(boolean needRestart);

    void onReplaced(boolean needRestart);
}
