package com.obravan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.service.GamePlatformService;
import com.obravan.gamesdk.R;
import com.obravan.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/**
 * The program's host under Robolectric (the README's start command): it starts the stand-in game
 * server, lets Robolectric make GameApplication from the manifest, launches LauncherActivity as
 * the launcher would, does the user's part (grants the permissions, confirms the permission
 * dialog), runs the main looper until the splash ad ends and the game activity is started, starts
 * that activity and prints the log. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        GameServer server = new GameServer(new File("target/server"));
        try {
            // The platform service runs in its own process, which Robolectric can't start: the host
            // starts it here, with iFlex set up as GamePlatform.initApplication does in that process.
            // Robolectric has no activity manager service for iFlex to hook, and the game runs in
            // this same JVM: the instrumentation that iFlex swaps in is put back.
            Object activityThread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
            Object instrumentation = ReflectionHelpers.getField(activityThread, "mInstrumentation");
            try {
                iFlex.init(RuntimeEnvironment.getApplication());
            } catch (NullPointerException noActivityManager) {
                System.out.println("HOST: iFlex could not hook the activity manager: " + noActivityManager);
            }
            ReflectionHelpers.setField(activityThread, "mInstrumentation", instrumentation);
            Service platformService = Robolectric.buildService(GamePlatformService.class).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), GamePlatformService.class),
                    platformService.onBind(new Intent(RuntimeEnvironment.getApplication(), GamePlatformService.class)));
            // The device's mounted storage and its free space (Robolectric reports neither).
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            idle(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.dialog_confirm_btn).performClick();
            }
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                idle(1);
                next = shadowOf(launcher).getNextStartedActivity();
            }
            System.out.println("HOST: launcher started " + next);
            if (next != null) {
                Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                idle(50);
                System.out.println("HOST: game activity running: " + game.getClass().getName() + " resumed=" + !game.isFinishing());
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper for times * 100 ms, giving the program's own threads real time too. */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
