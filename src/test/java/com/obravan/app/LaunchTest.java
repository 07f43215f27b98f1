package com.obravan.app;

import static com.obravan.app.GameTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.obravan.gamesdk.R;
import com.obravan.permission.PermissionDialog;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.updater.LocalUpgradeInfo;
import com.obravan.updater.UpdateAgent;
import com.obravan.updater.UpdateHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start: LauncherActivity asks for the permissions, shows the splash ad, then goes on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Tests read tmp.server.received to see which paths the program requested.
     */
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();

    @Before
    public void setUp() throws Exception {
        GameTestSupport.prepareDevice();
        // Clears the static cached update result, so one that an earlier test put there cannot
        // send this launch to UpdateActivity.
        ReflectionHelpers.setStaticField(UpdateAgent.class, "cachedUpdateInfo", null);
    }

    /**
     * Returns the intent of the first activity the launcher starts, or null if none starts within
     * idleUntil's 200 rounds of 100 ms.
     */
    private Intent launch() {
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes what it returns, so the first non-null intent is kept in
        // next[0], and the short-circuit stops polling once it is set.
        idleUntil(() -> next[0] != null || (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void splashAdIsShownThenTheGameActivityStarts() {
        Intent next = launch();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowLog.getLogsForTag("ENJOY_AD").stream().anyMatch(l -> l.msg.startsWith("TT SplashAd onAdShow")));
        assertTrue(ShadowLog.getLogsForTag("ENJOY_AD").stream().anyMatch(l -> l.msg.startsWith("TT SplashAd onAdTimeOver")));
    }

    @Test
    public void startWithADeviceFixLeavesTheLocationRecord() throws Exception {
        // a fresh process: no cached record, no pending location request
        ReflectionHelpers.setStaticField(com.obravan.sdk.common.utils.GEOUtils.class, "_latestGEOInfo", null);
        ReflectionHelpers.setStaticField(com.obravan.sdk.common.utils.GEOUtils.class, "locationListener", null);
        android.location.LocationManager lm = (android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
        launch();
        // getUserLocation stays empty until the record is written, so the test waits for it before
        // parsing it as JSON.
        assertTrue(idleUntil(() -> !GameActivity.getUserLocation().isEmpty()));
        org.json.JSONObject location = new org.json.JSONObject(GameActivity.getUserLocation());
        assertEquals(2, location.getInt("geotype"));
        assertEquals(31.2304, location.getDouble("latitude"), 1e-9);
        assertEquals(121 * 360 + 301, location.getInt("citycode"));
        assertTrue(tmp.server.received.contains("/geocoder/v2/"));
    }

    @Test
    public void deniedPermissionsStillLeadToTheGame() {
        org.robolectric.shadows.ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        // Every necessary permission is denied, so confirming the dialog leads to the system's
        // runtime request instead of straight on.
        app.denyPermissions(GameTestSupport.NECESSARY);
        final Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        GameTestSupport.idle(1);
        // Robolectric records the runtime permission request as an activity started for result.
        Intent request = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        int[] denied = new int[GameTestSupport.NECESSARY.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        // The user's answer comes back as that request's result, with the names and per-permission
        // results, all denied, in the extras the request uses.
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", GameTestSupport.NECESSARY)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied));
        final Intent[] next = new Intent[1];
        // Unlike launch(), this skips started intents without a component, so only the start of a
        // named activity ends the wait.
        idleUntil(() -> {
            Intent started = shadowOf(launcher).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                next[0] = started;
            }
            return next[0] != null;
        });
        assertEquals(AppActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void resourceUpdateBeforeTheGameGoesThroughUpdateActivity() throws Exception {
        // The archive in the served folder is the update on offer, and checking before the launch
        // lets the launcher start UpdateActivity instead of the game.
        writeZip(new File(tmp.served, "res_5.zip"));
        UpdateAgent.checkForNewVersion(null);
        Intent next = launch();
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(UpdateActivity.class, next).setup();
        assertTrue(idleUntil(() -> tmp.server.received.contains("/files/res_5.zip")));
    }

    @Test
    public void downloadedResourcesAreMergedAndVersioned() throws Exception {
        File zip = tmp.newFile("res_6.zip");
        writeZip(zip);
        final boolean[] ready = new boolean[1];
        // Only onReadyToInstall records anything, and ready is asserted right after the call, so
        // the merge and that callback must happen within the call.
        UpdateHelper.updateGameResource(zip.getPath(), 6, new ProgressListener() {
            public void onDownloadProgress(long done, long total) { }
            public void onDownloadFinished() { }
            public void onDownloadFailed() { }
            public void onValidationFailed() { }
            public void onMergeFailed() { }
            public void onReadyToInstall(LocalUpgradeInfo info) { ready[0] = true; }
        });
        assertTrue(ready[0]);
        assertEquals(6, UpdateHelper.getGameResourceVersion());
        // Clean-up with false keeps version 6, while validation is expected to set it back to 0.
        UpdateHelper.cleanUpGameResource(false);
        assertEquals(6, UpdateHelper.getGameResourceVersion());
        UpdateHelper.validateGameResource();
        assertEquals(0, UpdateHelper.getGameResourceVersion());
    }

    /**
     * A single entry, src/main.lua, with one line of Lua; it serves both as the served update and
     * as the local archive.
     */
    private static void writeZip(File file) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("src/main.lua"));
            out.write("print('v2')".getBytes());
            out.closeEntry();
        }
    }
}
