package com.obravan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obravan.gamesdk.R;
import com.obravan.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The program's host under Robolectric (the README's start command): it starts the stand-in game
 * server, lets Robolectric make GameApplication from the manifest, starts the platform service
 * that the system would start in its own process, launches LauncherActivity as the launcher
 * would, does the user's part (grants the permissions, confirms the permission dialog), runs the
 * main looper until the splash ad ends and the game activity is started, starts that activity and
 * prints the log. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

    @Test
    public void run() throws Exception {
        // All log output goes to stdout, which is the log this host prints.
        ShadowLog.stream = System.out;
        // The path is relative to the working directory the test runs in.
        GameServer server = new GameServer(new File("target/server"));
        try {
            // The service must be bindable before any activity starts, because the game binds to
            // it.
            GameTestSupport.startPlatformService();
            GameTestSupport.prepareDevice();
            final Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            GameTestSupport.idle(1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The permission dialog may not be showing, so it is confirmed only when it is.
            if (dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.dialog_confirm_btn).performClick();
            }
            final Intent[] next = new Intent[1];
            // getNextStartedActivity consumes the intent, so it is stored in next[0], and the null
            // check stops a later round from fetching again.
            GameTestSupport.idleUntil(() -> next[0] != null || (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
            System.out.println("HOST: launcher started " + next[0]);
            if (next[0] != null) {
                // Whichever activity the launcher chose is started, whether the game or the update
                // screen.
                Activity game = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
                // This runs 50 rounds, which is 5 s of looper time.
                GameTestSupport.idle(50);
                System.out.println("HOST: game activity running: " + game.getClass().getName() + " resumed=" + !game.isFinishing());
            }
        } finally {
            server.stop();
        }
    }
}
