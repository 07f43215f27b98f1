package com.obravan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obravan.config.ConfigManager;
import com.obravan.config.ExConfigUpdater;
import com.obravan.report.BuglyAgent;
import com.obravan.report.EventReporter;
import com.obravan.report.Reporter;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.DESUtil;
import com.obravan.app.GameTestSupport;
import com.obravan.server.GameServer;
import com.obravan.updater.UpdateAgent;
import com.obravan.updater.UpdateDialog;
import com.obravan.updater.UpdateInfo;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The jobs that reach the game's server: validation, orders, ext config, self-update, event reports. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Gives each test a server with its served directory; apiErrorCarriesTheHttpStatus replaces
     * the server object held by this rule.
     */
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /** A listener that keeps what the API call answered. */
    static class Answer implements ApiRequestListener {
        final CountDownLatch done = new CountDownLatch(1);
        HashMap<String, Object> data;
        int error;

        @SuppressWarnings("unchecked")
        public boolean onSuccess(int type, Object responseData) {
            // The response is cast unchecked to a map; the tests then read keys such as uid and
            // oid from it.
            data = (HashMap<String, Object>) responseData;
            done.countDown();
            return true;
        }

        public boolean onError(int type, int status) {
            error = status;
            done.countDown();
            return true;
        }

        /**
         * Fails the test if no answer arrives within 10 seconds, and returns this so a call can be
         * chained on.
         */
        Answer await() throws InterruptedException {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void settingsPointTheHostsAtTheServer() {
        assertTrue(ConfigManager.getConfig().has("SERVER"));
        assertEquals("127.0.0.1:18080", Hosts.API_SERVER);
        assertEquals("http://127.0.0.1:18080/update", ConfigManager.getUpdateUrl());
        assertEquals("http://127.0.0.1:18080/validate", Hosts.getApiUrls(Api.ACTION_VALIDATE));
    }

    @Test
    public void validationLogsTheUserIn() throws Exception {
        Answer answer = new Answer();
        // The reply must carry the uid and name that were sent and a non-null access_token, and
        // the server must have logged /validate.
        Api.validate(app, answer, "player", "10042", "pw", "local_app_key", 999);
        answer.await();
        assertEquals("10042", answer.data.get("uid"));
        assertEquals("player", answer.data.get("u"));
        assertNotNull(answer.data.get("access_token"));
        assertTrue(tmp.server.received.contains("/validate"));
    }

    @Test
    public void paymentOrderComesBackWithItsId() throws Exception {
        Answer answer = new Answer();
        // The reply echoes the order id O-77 back under the key oid.
        Api.getOrder(app, 80, answer, "O-77", "item1", "Gems", 6.0, new HashMap<String, String>());
        answer.await();
        assertEquals("O-77", answer.data.get("oid"));
    }

    @Test
    public void apiErrorCarriesTheHttpStatus() throws Exception {
        // With the server stopped the request cannot connect, so onError fires with status -1 and
        // data stays null.
        tmp.server.stop();
        Answer answer = new Answer();
        Api.getOrder(app, 80, answer, "O-78", "item1", "Gems", 6.0, new HashMap<String, String>());
        answer.await();
        assertNull(answer.data);
        assertEquals(-1, answer.error);
        // The rule gets a new server object over the same served directory, in place of the
        // stopped one.
        tmp.server = new GameServer(tmp.served);
    }

    @Test
    public void loginReplyCopiesTheThirdPartyProfile() throws Exception {
        // The third-party fields t_uid, t_usex, t_unick and t_uaudit travel inside the encrypted
        // data.
        JSONObject user = new JSONObject().put("uid", "1").put("u", "n").put("access_token", "a").put("refresh_token", "r")
                .put("t_uid", "9").put("t_usex", "1").put("t_unick", "nick").put("t_uaudit", "2");
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        // The reply is built by hand as JSON with rc 100 and data set to the user JSON encrypted
        // by DESUtil and Base64-encoded, so the factory's decoding runs without a network call.
        response.setEntity(new StringEntity(new JSONObject().put("rc", 100)
                .put("data", DESUtil.getInstance().getEncAndBase64String(user.toString())).toString(), "UTF-8"));
        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) ApiResponseFactory.getResponse(app, 0, response, null);
        assertEquals("1", map.get("t_usex"));
        assertEquals("nick", map.get("t_unick"));
        assertEquals("2", map.get("t_uaudit"));
    }

    @Test
    public void extConfigIsFetchedAndKept() throws Exception {
        // Clearing the cached config makes getRemoteConfig ask the server; the local config read
        // afterwards must have exactly the same JSON text.
        ReflectionHelpers.setStaticField(ExConfigUpdater.class, "_cachedConfig", null);
        JSONObject config = ExConfigUpdater.getRemoteConfig();
        assertEquals(1, config.getJSONObject("report").getInt("enabled"));
        assertEquals(config.toString(), ExConfigUpdater.getLocalConfig().toString());
    }

    @Test
    public void eventsAreReportedNowOrBufferedAndUploaded() throws Exception {
        ReflectionHelpers.setStaticField(ExConfigUpdater.class, "_cachedConfig", null);
        // The reporter's _isStarted and _enabled flags are reset, so startReport runs from the
        // beginning again in this test.
        ReflectionHelpers.setStaticField(EventReporter.class, "_isStarted", false);
        ReflectionHelpers.setStaticField(EventReporter.class, "_enabled", false);
        // The remote config, whose report section has enabled set to 1, is loaded before the
        // reporter starts; the reporter must then call itself enabled.
        ExConfigUpdater.getRemoteConfig();
        EventReporter.startReport();
        assertTrue(EventReporter.isEnabled());

        // An immediate report must reach /report/event.do.
        Reporter.reportNow(1, "a", "b");
        waitFor("/report/event.do");

        // A deferred report is held back; calling the private reportPendingLogs with the int 3000
        // must then send it to /report/upload.do.
        Reporter.reportLater(100, "order", "6.0");
        ReflectionHelpers.callStaticMethod(EventReporter.class, "reportPendingLogs", ReflectionHelpers.ClassParameter.from(int.class, 3000));
        waitFor("/report/upload.do");
    }

    private void waitFor(String path) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, so a path has about 5 seconds to appear before
        // the final assertion fails.
        for (int i = 0; i < 100 && !tmp.server.received.contains(path); i++) {
            Thread.sleep(50);
        }
        assertTrue(tmp.server.received.contains(path));
    }

    @Test
    public void crashReportingStaysOffWithoutAnAppId() {
        // With the settings this test runs on, initSDK leaves isInit false, and postException then
        // writes its not-initialised message under the ENJOY_GAME log tag.
        BuglyAgent.initSDK(app);
        assertEquals(false, ReflectionHelpers.<Boolean>getStaticField(BuglyAgent.class, "isInit"));
        BuglyAgent.postException(1, "t", "m", "s");
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("ENJOY_GAME").stream().anyMatch(l -> l.msg.equals("Bugly Not Init.")));
    }

    @Test
    public void selfUpdateDownloadsTheNewApkAndInstallsIt() throws Exception {
        // The served 2.apk is 4096 bytes when the update info is fetched.
        Files.write(new File(tmp.served, "2.apk").toPath(), new byte[4096]);
        // Clearing cachedUpdateInfo makes checkForNewVersion query the update URL; the answer must
        // be status 2, with needUpdate true for version 1.
        ReflectionHelpers.setStaticField(UpdateAgent.class, "cachedUpdateInfo", null);
        UpdateInfo info = UpdateAgent.checkForNewVersion(null);
        assertEquals(2, info.getUpdateStatus());
        assertTrue(info.needUpdate(1));

        // Install permission is granted on the shadow package manager so the flow can go on to
        // start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateAgent.getInstance().checkUpdate(activity, null, true, null);
        Dialog dialog = null;
        // The dialog comes up after background work and main-thread posts. Each round sleeps 30 ms
        // and runs the main looper 100 ms forward, for up to 100 rounds.
        for (int i = 0; i < 100 && !(dialog instanceof UpdateDialog); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = ShadowDialog.getLatestDialog();
        }
        // a download that doesn't match the announced file can be asked for again
        Files.write(new File(tmp.served, "2.apk").toPath(), new byte[4095]);
        android.widget.Button ok = ((UpdateDialog) dialog).getOkButton();
        // The first click fetches the 4095-byte file; the test waits for the OK button to be
        // enabled again, which is how the failed download shows.
        ok.performClick();
        for (int i = 0; i < 100 && !ok.isEnabled(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ok.isEnabled());
        // With the file back at 4096 bytes, a second click must download it and start an
        // ACTION_VIEW intent with the APK MIME type.
        Files.write(new File(tmp.served, "2.apk").toPath(), new byte[4096]);
        ok.performClick();
        Intent install = null;
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateReplyRules() throws Exception {
        // As asserted here: ret 404 gives status 1; ret 200 with um 3 gives null; ret 300 with a
        // respack gives status 3, keeping um 7 but turning um 8 into mode 0; ret 500 gives status
        // 0.
        assertEquals(1, UpdateInfo.parseInfo(new JSONObject("{\"ret\":404}")).getUpdateStatus());
        assertNull(UpdateInfo.parseInfo(new JSONObject("{\"ret\":200,\"um\":3}")));
        UpdateInfo res = UpdateInfo.parseInfo(new JSONObject(
                "{\"ret\":300,\"um\":7,\"respack\":{\"ver\":5,\"url\":\"u\",\"size\":1,\"md5\":\"m\"}}"));
        assertEquals(3, res.getUpdateStatus());
        assertEquals(7, res.getResourceUpdateMode());
        UpdateInfo reset = UpdateInfo.parseInfo(new JSONObject(
                "{\"ret\":300,\"um\":8,\"respack\":{\"ver\":5,\"url\":\"u\",\"size\":1,\"md5\":\"m\"}}"));
        assertEquals(0, reset.getResourceUpdateMode());
        assertEquals(0, UpdateInfo.parseInfo(new JSONObject("{\"ret\":500}")).getUpdateStatus());
    }
}
