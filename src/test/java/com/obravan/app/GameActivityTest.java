/*
 * Drives the game host through the static BaseGame and GameActivity calls that scripts use, after
 * setUp prepares the device and builds an AppActivity up to resumed. Effects appear only once the
 * loopers are idled, so tests idle before checking. Script callbacks are read back with
 * lastScriptCall, other effects through Robolectric shadows and log tags. Tests that need a
 * network start a local GameServer on a served folder and stop it in finally, and tests that
 * change static state restore or clear it themselves.
 */
package com.obravan.app;

import static com.obravan.app.GameTestSupport.idle;
import static com.obravan.app.GameTestSupport.idleUntil;
import static com.obravan.app.GameTestSupport.lastScriptCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.obravan.config.ConfigManager;
import com.obravan.web.GameWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game host as the game's scripts use it through the static bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    @org.junit.Rule
    public org.junit.rules.TemporaryFolder tmp = new org.junit.rules.TemporaryFolder();
    private ActivityController<AppActivity> controller;
    private AppActivity game;

    @Before
    public void setUp() {
        // The device is prepared before the activity is built, since the activity reads it while
        // starting.
        GameTestSupport.prepareDevice();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        game = controller.get();
    }

    @Test
    public void scriptsAreCalledBackThroughTheLuaBridge() {
        BaseGame.callGameFunction("onTest", "data");
        // A number is wrapped as {"result":7}, while a string argument reaches the script
        // unchanged.
        BaseGame.callGameFunction("onCode", 7);
        idle(1);
        assertEquals("data", lastScriptCall("onTest"));
        assertEquals("{\"result\":7}", lastScriptCall("onCode"));
    }

    @Test
    public void creatorGamesAreCalledBackThroughJavaScript() {
        // Engine 2 switches calls to the JavaScript bridge; resetting the bridge on both sides
        // makes each engine change take effect, and the finally block puts back engine 1 for later
        // tests.
        ReflectionHelpers.setStaticField(ConfigManager.class, "gameEngine", 2);
        ReflectionHelpers.callStaticMethod(GameBridge.class, "reset");
        try {
            BaseGame.callGameFunction("onTest", "a b");
            idle(1);
            // The argument is form-encoded, so "a b" arrives as "a+b".
            assertTrue(ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").stream()
                    .anyMatch(l -> l.msg.equals("evalString _ddz.Api.onTest(\"a+b\")")));
        } finally {
            ReflectionHelpers.setStaticField(ConfigManager.class, "gameEngine", 1);
            ReflectionHelpers.callStaticMethod(GameBridge.class, "reset");
        }
    }

    @Test
    public void deviceAndAppQueries() throws Exception {
        assertEquals("hyjjiqyly_local", BaseGame.getCPID());
        assertEquals("1001", BaseGame.getGameID());
        assertEquals("1.0", BaseGame.getVersionName());
        assertEquals("1", BaseGame.getVersionCode());
        assertEquals("1", BaseGame.getAppMeta("LEBIAN_VERCODE"));
        assertEquals(35, BaseGame.getOSVersion());
        assertEquals("20200101", BaseGame.getReleaseDate());
        assertEquals(0, BaseGame.getRunningMode());
        // A package that is not installed reports 0.
        assertEquals(0, BaseGame.isAppInstalled("com.none.app"));
        JSONObject info = new JSONObject(GameActivity.getGameInfo());
        assertEquals("1001", info.getString("game_id"));
        assertEquals("4000000000", info.getString("service_tel"));
        assertTrue(info.getBoolean("payment_enabled"));
        assertEquals("4000000000", BaseGame.getServiceTel());
    }

    @Test
    public void launchSchemeDescribesTheUriTheGameWasOpenedWith() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open/room?id=42"));
        // The launch URI is static, so it is cleared to keep the scheme from an earlier launch out
        // of this check.
        ReflectionHelpers.setStaticField(LauncherActivity.class, "mLaunchUri", null);
        AppActivity opened = Robolectric.buildActivity(AppActivity.class, intent).create().get();
        JSONObject scheme = new JSONObject(BaseGame.getLaunchScheme());
        assertEquals("game", scheme.getString("scheme"));
        assertEquals("open", scheme.getString("host"));
        // The URI names no port, so Uri reports -1.
        assertEquals(-1, scheme.getInt("port"));
        assertEquals("42", scheme.getJSONObject("params").getString("id"));
        opened.finish();
    }

    @Test
    public void systemHelpersStartTheSystemsScreens() {
        BaseGame.showToast("hello", 2);
        idle(1);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        BaseGame.openBrowser("http://127.0.0.1/page");
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/page", browser.getDataString());

        assertEquals(1, BaseGame.copyToClipboard("copied"));
        idle(1);
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Registering a resolver for the details intent makes that intent resolvable here;
        // launchAppSettings then returns 1 and starts it.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", game.getPackageName(), null)),
                new android.content.pm.ResolveInfo());
        assertEquals(1, BaseGame.launchAppSettings(1));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());
    }

    @Test
    public void necessaryPermissionsAreAskedForAndTheAnswerToldToTheScript() {
        assertEquals(1, BaseGame.requestNecessaryPermissions(1));
        assertTrue(idleUntil(() -> lastScriptCall("requestNecessaryPermissionsCallback") != null));
        assertEquals("{\"result\":1}", lastScriptCall("requestNecessaryPermissionsCallback"));
    }

    @Test
    public void finishingTheGameClosesItsConnectionsFirst() {
        BaseGame.finishGame();
        idle(1);
        // The script is told to close its connections one idle before the activity finishes, which
        // the second idle shows.
        assertEquals("1", lastScriptCall("closeConnections"));
        idle(2);
        assertTrue(game.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity stops the background music.
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxHelper").stream().anyMatch(l -> l.msg.equals("stopBackgroundMusic")));
    }

    @Test
    public void gameLongInTheBackgroundIsFinishedOnMemoryPressure() {
        // UI_HIDDEN records when the game was hidden; a moderate trim soon afterwards leaves it
        // running.
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertFalse(ReflectionHelpers.<Boolean>getField(game, "hasFinished"));
        // Moving the hidden time 301 000 ms into the past makes the same trim level finish the
        // game.
        ReflectionHelpers.setField(game, "mUIHiddenTimeStamp", System.currentTimeMillis() - 301_000L);
        game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertTrue(ReflectionHelpers.<Boolean>getField(game, "hasFinished"));
    }

    @Test
    public void lifecycleIsHandedToThePlugins() {
        controller.pause().resume();
        assertTrue(ShadowLog.getLogsForTag("UMeng").stream().anyMatch(l -> l.msg.startsWith("onPause")));
        GameActivity.logEvent("level_up");
        assertTrue(ShadowLog.getLogsForTag("UMeng").stream().anyMatch(l -> l.msg.equals("onEvent level_up")));
        assertEquals(1, GameActivity.reportEvent(1, 5, "{\"k\":1}"));
        // Malformed JSON is rejected with 0; valid JSON returns 1.
        assertEquals(0, GameActivity.reportEvent(1, 5, "{bad"));
    }

    @Test
    public void gameStatisticsCountTheLaunchesAndTheRunTime() throws Exception {
        JSONObject before = GameStatistics.getCurStatistics();
        controller.pause();
        JSONObject after = GameStatistics.getCurStatistics();
        assertNotNull(after);
        // Pausing adds run time, so trt can only grow, and the launch count lc includes this
        // launch.
        assertTrue(after.getLong("trt") >= before.optLong("trt", 0));
        assertTrue(after.getLong("lc") >= 1);
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        com.obravan.server.GameServer server = new com.obravan.server.GameServer(tmp.newFolder("served"));
        try {
            BaseGame.selectImage("10001", "player", "token", 88, 88);
            idle(1);
            android.app.AlertDialog chooser = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // Item 0 of the chooser leads to a gallery pick; returning a content URI from it makes
            // the host start the crop screen.
            shadowOf(chooser).clickOnItem(0);
            Intent pick = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(game).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
            Intent crop = shadowOf(game).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());

            // The crop screen writes its result where it was asked to.
            android.graphics.Bitmap cropped = android.graphics.Bitmap.createBitmap(88, 88, android.graphics.Bitmap.Config.ARGB_8888);
            Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            // The JPEG is written at out.getPath(), where the host reads it once the crop result
            // arrives.
            try (java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath())) {
                cropped.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
            }
            shadowOf(game).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().putExtra("done", true));
            assertTrue(idleUntil(() -> lastScriptCall("updateUserAvatar") != null));
            JSONObject avatar = new JSONObject(lastScriptCall("updateUserAvatar"));
            assertEquals("10001", avatar.getString("memberid"));
            // The upload goes to the local GameServer on 18080, which answers with a URL under
            // /files/avatars/.
            assertTrue(avatar.getString("remote").startsWith("http://127.0.0.1:18080/files/avatars/"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineConfigIsFetchedForTheScript() throws Exception {
        com.obravan.server.GameServer server = new com.obravan.server.GameServer(tmp.newFolder("config"));
        try {
            // Clearing the cached config forces updateOfflineConfig to fetch it from the server.
            ReflectionHelpers.setStaticField(com.obravan.config.ExConfigUpdater.class, "_cachedConfig", null);
            BaseGame.updateOfflineConfig();
            assertTrue(idleUntil(() -> lastScriptCall("offlineConfigUpdateCallback") != null));
            assertEquals(1, new JSONObject(lastScriptCall("offlineConfigUpdateCallback")).getJSONObject("report").getInt("enabled"));
            // After the fetch, getOfflineConfig returns the same text the callback received.
            assertEquals(lastScriptCall("offlineConfigUpdateCallback"), BaseGame.getOfflineConfig());
        } finally {
            server.stop();
        }
    }

    @Test
    public void scriptDownloadsAndInstallsAnApp() throws Exception {
        java.io.File served = tmp.newFolder("apps");
        java.nio.file.Files.write(new java.io.File(served, "other.apk").toPath(), new byte[2048]);
        com.obravan.server.GameServer server = new com.obravan.server.GameServer(served);
        // Package installs are allowed so the install intent is started; the next line empties
        // FileProvider's cache, so the provider reads its paths afresh in this test.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        try {
            assertEquals(1, GameActivity.downloadAndInstallApp("http://127.0.0.1:18080/files/other.apk", "other.apk", "", 1));
            assertTrue(idleUntil(() -> "other.apk,4".equals(lastScriptCall("downloadAndInstallAppCallback"))));
            // Both status callbacks, 3 and then 4, must have reached the script, and 4 is the
            // last.
            assertTrue(GameTestSupport.scriptCalls().contains("downloadAndInstallAppCallback other.apk,3"));
            Intent install = shadowOf(game).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // An empty URL is refused at once with -1.
            assertEquals(-1, GameActivity.downloadAndInstallApp("", "other.apk", "", 1));
        } finally {
            server.stop();
        }
    }

    @Test
    public void webPageCanPayThroughItsJsApi() throws Exception {
        GameActivity.initGameWebView();
        int id = GameActivity.launchWebView("about:blank", 1);
        idle(1);
        GameWebView web = game.findViewById(id);
        // The web page's JSON names its callback in _cb, so the pay result is returned by
        // evaluating onPaid(...) in the page.
        web.call("startPay", "{\"data\":{\"order_id\":\"W-1\",\"uid\":\"10001\",\"username\":\"p\",\"product_name\":\"Gems\","
                + "\"product_id\":\"g1\",\"amount\":6,\"token\":\"t\"},\"_cb\":\"onPaid\"}");
        idle(2);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onPaid("));
        assertTrue(js.contains("W-1"));
    }

    @Test
    public void webViewShowsAndRemovesPages() throws Exception {
        assertEquals(1, GameActivity.initGameWebView());
        assertEquals(1, GameActivity.isGameWebViewEnabled());
        int id = GameActivity.launchWebView("about:blank", 0);
        idle(1);
        View view = game.findViewById(id);
        assertTrue(view instanceof GameWebView);
        // clearCache answers the page synchronously with "1".
        String answer = ((GameWebView) view).call("clearCache", "{\"data\":{}}");
        assertEquals("1", answer);

        GameActivity.removeWebView(id);
        idle(1);
        assertEquals(null, game.findViewById(id));
        // Removing the view reports event 3 with the view's id to the script.
        JSONObject event = new JSONObject(lastScriptCall("webViewCallBack"));
        assertEquals(id, event.getInt("id"));
        assertEquals(3, event.getInt("event"));
    }
}
