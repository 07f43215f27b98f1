package com.obravan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.obravan.gamesdk.R;
import com.obravan.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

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
                idle(20);
                System.out.println("HOST: game activity running: " + game.getClass().getName() + " resumed=" + !game.isFinishing());
            }
        } finally {
            server.stop();
        }
    }

    private static void idle(int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
