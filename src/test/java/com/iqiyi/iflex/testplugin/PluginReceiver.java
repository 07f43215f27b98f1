package com.iqiyi.iflex.testplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A receiver of the test plugin that counts what it receives. */
public class PluginReceiver extends BroadcastReceiver {
    /**
     * Static so tests can read it without the instance; tests reset it before use.
     */
    public static int received;

    @Override
    public void onReceive(Context context, Intent intent) {
        received++;
    }
}
