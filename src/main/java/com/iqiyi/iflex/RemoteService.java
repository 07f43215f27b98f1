/*
 * Variant of LocalService that calls IflexUtils.setRemote(true) before handling each command. Its
 * onBind returns null, so binding to it gets no binder.
 */
package com.iqiyi.iflex;

import android.content.Intent;
import android.os.IBinder;

import com.iqiyi.iflex.util.IflexUtils;

public class RemoteService extends LocalService {
    public RemoteService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IflexUtils.setRemote(true);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
