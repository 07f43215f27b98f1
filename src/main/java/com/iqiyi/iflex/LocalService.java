/*
 * Service that runs commands carried in an Intent: the extra "command" picks the action, and the
 * extra "target" holds the real plugin Intent. onStartCommand looks up the loaded plugin for the
 * target's component and gives the target's extras that plugin's class loader. It then hands the
 * call to iFlex's service manager to start, stop, bind or unbind. Every path returns START_STICKY.
 */
package com.iqiyi.iflex;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class LocalService extends Service {

    public LocalService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("command")) {
            PluginApk pluginApk = null;
            Intent realIntent = (Intent) intent.getParcelableExtra("target");
            int command = intent.getIntExtra("command", 0);
            // Zero or negative commands are ignored before any plugin lookup.
            if(command <= 0){
                return START_STICKY;
            }

            ComponentName cn = null;
            if (realIntent != null) {
                cn = realIntent.getComponent();
                pluginApk = iFlex.getLoadedPlugin(cn);
                if (pluginApk != null) {
                    // Extras holding plugin Parcelable classes can only be unparcelled through the
                    // plugin's loader.
                    realIntent.setExtrasClassLoader(pluginApk.getClassLoader());
                }
            }
            switch (command) {
                case 1:
                    iFlex.getServiceManager().startService(cn,realIntent,pluginApk);
                    break;
                case 2:
                    iFlex.getServiceManager().stopService(cn);
                    break;
                case 3:
                    // Binding passes both the wrapper intent and the target. Unbinding passes only
                    // the wrapper, so cn and the plugin lookup go unused there.
                    iFlex.getServiceManager().bindService(cn,intent,realIntent,pluginApk);
                    break;
                case 4:
                    iFlex.getServiceManager().unbindService(intent);
                    break;
                default:
                    break;
            }
        }
        return START_STICKY;
    }

}
