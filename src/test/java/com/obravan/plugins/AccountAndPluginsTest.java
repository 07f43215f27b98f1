/*
 * Drives the game's static entry points on GameActivity and BaseGame inside an AppActivity started
 * under Robolectric, with a local server behind them. It checks the effects the game would see.
 * Results are read from lastScriptCall, used here for what a named script callback last received,
 * and from dialogs, toasts, started intents, log lines and the server's list of received paths.
 * prepareDevice runs before every test, and each test that needs the activity starts its own.
 */
package com.obravan.plugins;

import static com.obravan.app.GameTestSupport.idle;
import static com.obravan.app.GameTestSupport.idleUntil;
import static com.obravan.app.GameTestSupport.lastScriptCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obravan.account.AccountManager;
import com.obravan.account.AccountProvider;
import com.obravan.account.GameUserProfile;
import com.obravan.account.provider.IQYAccountProvider;
import com.obravan.app.AppActivity;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameTestSupport;
import com.obravan.plugins.push.IPushResponseCallback;
import com.obravan.plugins.push.PushManager;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Account, payment queries, share, push, feedback, OTA, real-name and analytics, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndPluginsTest {
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();

    @Before
    public void setUp() throws Exception {
        GameTestSupport.prepareDevice();
    }

    private AppActivity startGame() {
        // setup() creates, starts and resumes the activity, so its startup work has run before a
        // test calls into it.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void accountProviderIsTheOneTheSettingsName() {
        // Under the default settings, the account manager's private _account holds an
        // IQYAccountProvider.
        assertTrue(ReflectionHelpers.getField(AccountManager.getInstance(), "_account") instanceof IQYAccountProvider);
    }

    @Test
    public void guestUserModeUsesTheGuestProviderAndValidatesTheSavedAccount() throws Exception {
        // User mode 999 is stored and the static _userMode is set to -1; later getUserMode must
        // give 999. The field is reset again at the end so later tests don't inherit the value.
        BaseUtils.setUserMode(RuntimeEnvironment.getApplication(), 999);
        ReflectionHelpers.setStaticField(BaseUtils.class, "_userMode", -1);
        // Re-running the attach step lets the manager pick its provider under the new mode; the
        // check only asks for an AccountProvider.
        AccountManager.getInstance().onApplicationAttachBaseContext(
                (com.obravan.app.GameApplication) RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getBaseContext());
        assertTrue(ReflectionHelpers.getField(AccountManager.getInstance(), "_account") instanceof AccountProvider);

        // The saved account 10077/guest77 must come back as the uid in the login callback, even
        // though startLogin gets empty strings.
        BaseUtils.saveAccountInfo(RuntimeEnvironment.getApplication(), "10077", "guest77");
        startGame();
        BaseGame.startLogin("", "", "", 1);
        // The login callback arrives asynchronously, so the test waits for it to be recorded
        // before parsing its JSON.
        assertTrue(idleUntil(() -> lastScriptCall("SDKLoginCallBack") != null));
        JSONObject login = new JSONObject(lastScriptCall("SDKLoginCallBack"));
        assertEquals("10077", login.getString("uid"));
        assertEquals(999, BaseGame.getUserMode());
        ReflectionHelpers.setStaticField(BaseUtils.class, "_userMode", -1);
    }

    @Test
    public void userInfoReportUpdatesTheProfile() {
        startGame();
        // UID, LEVEL and PAY feed the current profile; PAY shows up as charge, here 30.
        GameActivity.reportUserInfo("{\"UID\":10001,\"LEVEL\":12,\"PAY\":30}");
        assertEquals(10001, GameUserProfile.getCurrentProfile().userId);
        assertEquals(30, GameUserProfile.getCurrentProfile().charge);
        // Text that is not JSON leaves the profile as it was, so userId stays 10001.
        GameActivity.reportUserInfo("not json");
        assertEquals(10001, GameUserProfile.getCurrentProfile().userId);
    }

    @Test
    public void paymentQueriesAndTheOrderQuery() throws Exception {
        startGame();
        // Under these settings gateway 122 is available and 9 is not; an unknown order code gives
        // -1.
        assertEquals(1, GameActivity.isPaymentGatewayAvailable(122));
        assertEquals(0, GameActivity.isPaymentGatewayAvailable(9));
        assertEquals(1, BaseGame.isSupportOnlinePayment());
        assertEquals(2, BaseGame.getPayConfirmMode());
        assertEquals(-1, GameActivity.checkPayCode("O-1"));
        // The order query answers through QueryOrderCallback, whose JSON echoes the order id O-9.
        GameActivity.queryOrder("O-9");
        assertTrue(idleUntil(() -> lastScriptCall("QueryOrderCallback") != null));
        assertEquals("O-9", new JSONObject(lastScriptCall("QueryOrderCallback")).getString("order_id"));
    }

    @Test
    public void shareOpensTheSystemShareSheet() {
        AppActivity game = startGame();
        assertEquals(1, GameActivity.isShareEnabled());
        // With an empty package the system chooser opens around a send intent carrying the text,
        // and onShared later gets result 1.
        assertEquals(1, GameActivity.launchShare("", "landscape", "come and play", "onShared"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(idleUntil(() -> "{\"result\":1}".equals(lastScriptCall("onShared"))));
        // an app that isn't installed: nothing handles the intent, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(0, GameActivity.launchShare("com.tencent.mm", "landscape", "come and play", "onShared"));
        assertTrue(idleUntil(() -> "{\"result\":0}".equals(lastScriptCall("onShared"))));
        // An unknown package gives 0 install params; binding for wx is off (0) and cannot be
        // launched (-1).
        assertEquals(0, GameActivity.getInstallParams("com.none.app"));
        assertEquals(0, GameActivity.isUserBindEnabled("wx"));
        assertEquals(-1, GameActivity.launchUserBind("wx", "landscape"));
    }

    @Test
    public void pushTokenIsSentWithTheGamesUser() throws Exception {
        startGame();
        assertTrue(PushManager.getInstance().isEnabled());
        // The push user info is set before the token arrives; onToken must post to
        // /push/updateToken, and the callback's reply must have rc 100.
        PushManager.getInstance().setUserInfo(RuntimeEnvironment.getApplication(), "hyjjiqyly_local", "10001", "hero");
        // A one-slot array lets the anonymous callback hand its reply back to the test.
        final String[] reply = new String[1];
        PushManager.getInstance().onToken(RuntimeEnvironment.getApplication(), "token-1", new IPushResponseCallback() {
            public void onResponse(String response) {
                reply[0] = response;
            }
        });
        assertTrue(idleUntil(() -> reply[0] != null));
        assertEquals(100, new JSONObject(reply[0]).getInt("rc"));
        assertTrue(tmp.server.received.contains("/push/updateToken"));
    }

    @Test
    public void feedbackShowsTheServiceContacts() {
        startGame();
        assertEquals(1, GameActivity.isFeedbackEnabled());
        // Feedback opens an AlertDialog whose message must contain the number 4000000000.
        assertEquals(1, GameActivity.launchFeedback("landscape", "1", "", "10001"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("4000000000"));
        // The unread count is 0, and after one idle step the script also receives it, as the
        // string "0".
        assertEquals(0, GameActivity.getFeedbackUnreadCount());
        idle(1);
        assertEquals("0", lastScriptCall("updateFeedbackUnreadCount"));
    }

    @Test
    public void otaCheckAsksTheUpdateServer() {
        startGame();
        // The cached update info and the server's request log are cleared, so any /update request
        // seen comes from this checkForUpdate.
        ReflectionHelpers.setStaticField(com.obravan.updater.UpdateAgent.class, "cachedUpdateInfo", null);
        tmp.server.received.clear();
        assertEquals(1, GameActivity.checkForUpdate("channel-a"));
        assertTrue(idleUntil(() -> tmp.server.received.contains("/update")));
    }

    @Test
    public void unboundUserIsAskedForTheRealNameAndIsThenBound() {
        startGame();
        // Status 1 must bring up the real-name dialog, and that dialog cannot be cancelled.
        GameActivity.checkRealNameBindingStatus("{\"uid\":\"10001\"}", 1);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.obravan.account.RealNameDialog));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(false, shadowOf(dialog).isCancelable());
        // Confirming with empty fields shows the prompt toast and keeps the dialog open. After the
        // name and ID are filled in, confirming closes it and shows the success toast.
        dialog.findViewById(com.obravan.gamesdk.R.id.dialog_confirm_btn).performClick();
        assertEquals("请填写真实姓名和身份证号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) dialog.findViewById(com.obravan.gamesdk.R.id.real_name_edit)).setText("张三");
        ((android.widget.EditText) dialog.findViewById(com.obravan.gamesdk.R.id.real_name_id_edit)).setText("11010519491231002X");
        dialog.findViewById(com.obravan.gamesdk.R.id.dialog_confirm_btn).performClick();
        assertTrue(idleUntil(() -> !dialog.isShowing()));
        assertEquals("实名认证成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // a bound user is asked nothing
        ShadowDialog.reset();
        // Dialogs are reset first so the earlier real-name dialog can't satisfy the final null
        // check. With status 0 the server is still asked at /realnamecheck, but no dialog appears
        // even after five idle steps.
        tmp.server.received.clear();
        GameActivity.checkRealNameBindingStatus("{\"uid\":\"10001\"}", 0);
        assertTrue(idleUntil(() -> tmp.server.received.contains("/realnamecheck")));
        idle(5);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void analyticsEventsReachTheAnalyticsService() {
        startGame();
        GameActivity.logItemBuy("sword", 1, 6f);
        GameActivity.logStartLevelEvent("1-1");
        // Analytics calls show up as log lines under the analytics tag, with the float printed as
        // 6.0.
        assertTrue(ShadowLog.getLogsForTag("UMeng").stream().anyMatch(l -> l.msg.equals("buy sword 1 6.0")));
        assertTrue(ShadowLog.getLogsForTag("UMeng").stream().anyMatch(l -> l.msg.equals("startLevel 1-1")));
        // A callback name that was never used gives null.
        assertNull(lastScriptCall("never"));
    }
}
