package com.iqiyi.iflex.testplugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service of the test plugin that counts its starts. */
public class PluginService extends Service {
    /**
     * Static so tests can read it; tests reset it to 0 first, since it outlives a single test.
     */
    public static int starts;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        starts++;
        // Not sticky, so the system won't restart it with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
