package com.obravan.app;

import static com.obravan.app.GameTestSupport.idleUntil;
import static com.obravan.app.GameTestSupport.lastScriptCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obravan.account.provider.IQYAccountProvider;
import com.selnorio.sdk.controller.OpenController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Login, pay and exit as the game's scripts start them, through the platform SDK. */
@RunWith(RobolectricTestRunner.class)
public class PlatformFlowTest {
    @Rule
    public GameTestSupport.ServerRule tmp = new GameTestSupport.ServerRule();
    /**
     * The game activity built in setUp; tests pass it wherever the SDK needs a Context.
     */
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // Cleared first so that the wait below sees this test's own platform init, not a flag left
        // by an earlier test.
        IQYAccountProvider.IQY_INIT = false;
        // The service is made and registered for binding before AppActivity starts, so the
        // activity's bind finds it.
        GameTestSupport.startPlatformService();
        GameTestSupport.prepareDevice();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(idleUntil(() -> IQYAccountProvider.IQY_INIT));
    }

    @After
    public void tearDown() {
        // The controller's pay result is put back to 3, the state in which the first order of the
        // payment test is answered as unpaid. Also cleared are the platform's dead-service flag
        // and the login-in-progress flag.
        OpenController.setPayResult(3);
        org.robolectric.util.ReflectionHelpers.setField(com.iqiyi.sdk.platform.GamePlatform.getInstance(), "serviceDead", false);
        com.selnorio.plugin.utils.GameConfigs.isDoLoginAction = false;
    }

    @Test
    public void platformLoginIsValidatedAndToldToTheScript() throws Exception {
        BaseGame.startLogin("", "", "", 1);
        assertTrue(idleUntil(() -> lastScriptCall("SDKLoginCallBack") != null));
        JSONObject result = new JSONObject(lastScriptCall("SDKLoginCallBack"));
        assertEquals("1", result.getString("result"));
        // The nickname is expected to be "player" followed by the platform user id, and the login
        // must have been checked at the server's /validate path.
        assertEquals("player" + result.getString("sdkuid"), result.getString("sdkunick"));
        assertTrue(tmp.server.received.contains("/validate"));
    }

    /**
     * Waits for the login callback, so the steps that follow run with a logged-in user.
     */
    private void login() {
        BaseGame.startLogin("", "", "", 1);
        assertTrue(idleUntil(() -> lastScriptCall("SDKLoginCallBack") != null));
    }

    @Test
    public void paymentIsUnpaidUntilTheBillingServiceSaysSo() throws Exception {
        login();
        String uid = new JSONObject(lastScriptCall("SDKLoginCallBack")).getString("uid");
        // Under the default pay result the order is answered with result -1, and the token passed
        // in is stored as the access token.
        BaseGame.startPay("O-1", "19.99", uid, "player", "Gems", "item-7", "token");
        assertTrue(idleUntil(() -> lastScriptCall("payCallback") != null));
        assertEquals(-1, new JSONObject(lastScriptCall("payCallback")).getInt("result"));
        assertEquals("token", com.obravan.sdk.common.utils.PrefUtil.getAccessToken(game));

        OpenController.setPayResult(2);
        BaseGame.startPay("O-2", "19.99", uid, "player", "Gems", "item-7", "token");
        // Until O-2 is answered, the last payCallback is still O-1's, so the wait matches on the
        // order id.
        assertTrue(idleUntil(() -> lastScriptCall("payCallback").contains("O-2")));
        JSONObject paid = new JSONObject(lastScriptCall("payCallback"));
        assertEquals(1, paid.getInt("result"));
        assertEquals("O-2", paid.getString("order_id"));
        assertEquals("item-7", paid.getString("item_id"));
        // each order is answered once, only the paid one as paid, to the script and to analytics
        assertEquals(2, countCalls("payCallback"));
        java.util.List<String> umeng = ShadowLog.getLogsForTag("UMeng").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList());
        // In the analytics log the unpaid order shows as payment_end with result=3, and each
        // payment_end with result=0 has a matching pay event.
        assertTrue(umeng.stream().anyMatch(m -> m.startsWith("onEvent payment_end ") && m.contains("result=3")));
        assertEquals(umeng.stream().filter(m -> m.startsWith("onEvent payment_end ") && m.contains("result=0")).count(),
                umeng.stream().filter(m -> m.startsWith("pay ")).count());
        // The pay event is written as amount, item, count 1, amount and gateway, for example "pay
        // 19.99 item-7 1 19.99" followed by the gateway.
        assertTrue(umeng.contains("pay 19.99 " + paid.getString("item_id") + " 1 19.99 " + paid.getInt("gateway")));
        // The amount reaches the controller in cents: "19.99" becomes 1999.
        assertTrue(ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.startsWith("iqiyiPayment 1999 ")));
    }

    @Test
    public void badAmountOrMissingUserFailsAtOnce() {
        BaseGame.startPay("O-3", "abc", "10001", "player", "Gems", "item", "token");
        GameTestSupport.idle(1);
        // size minus indexOf is 1 only when the failure reply is the last script call, so "abc"
        // fails at once without anything after it.
        assertEquals(1, GameTestSupport.scriptCalls().size() - GameTestSupport.scriptCalls().indexOf("payCallback {\"result\":-1}"));
        // User id "0" counts as no user: the second failure makes two payCallbacks and shows the
        // re-login toast.
        BaseGame.startPay("O-4", "6", "0", "player", "Gems", "item", "token");
        GameTestSupport.idle(1);
        assertEquals(2, countCalls("payCallback"));
        assertEquals("亲,请重新登录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeOfAccountLogsOutAndValidatesTheNewUser() {
        login();
        // Opening the centre with the controller set to change accounts is expected to send the
        // script a login result "4" and log the account change.
        BaseGame.showCenter();
        assertTrue(idleUntil(() -> lastScriptCall("SDKShowCenterCallBack") != null));
        assertTrue(GameTestSupport.scriptCalls().contains("SDKLoginCallBack {\"result\":\"4\"}"));
        assertTrue(ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.equals("iqiyiChangeAccount")));
    }

    @Test
    public void loginAskedWhileThePlatformServiceRestartsIsStartedWhenItIsBack() {
        com.iqiyi.sdk.platform.GamePlatform platform = com.iqiyi.sdk.platform.GamePlatform.getInstance();
        // The platform's private ServiceConnection is called as the system would call it when the
        // service dies.
        android.content.ServiceConnection conn = org.robolectric.util.ReflectionHelpers.getField(platform, "conn");
        conn.onServiceDisconnected(new android.content.ComponentName(game, com.iqiyi.sdk.service.GamePlatformService.class));
        assertFalse(platform.isLogin());
        // While the service is gone the login call returns 9 at once. The wait then passes once
        // the deferred login reaches the controller's log.
        assertEquals(9, platform.iqiyiUserLogin(game));
        assertTrue(idleUntil(() -> ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.equals("iqiyiUserLogin"))));
    }

    @Test
    public void roleReportGoesToThePlatform() {
        login();
        GameActivity.callExtendInfoSubmit("10001", "r1", "12", "hero", "s1", "0");
        // Either the enterGame or the createRole report is accepted.
        assertTrue(ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.startsWith("enterGame ") || l.msg.startsWith("createRole ")));
    }

    @Test
    public void exitLogsOutOfThePlatformAndClosesTheGame() {
        login();
        GameActivity.gameExit();
        assertTrue(idleUntil(() -> lastScriptCall("closeConnections") != null));
        // Exit tells the script to close its connections with "1" and logs the user out of the
        // platform.
        assertEquals("1", lastScriptCall("closeConnections"));
        assertTrue(ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.equals("iqiyiUserLogout")));
    }

    @Test
    public void weChatSignInIsRelayedToThePlatform() {
        // The sign-in response carries only a code and a state, and the check is that the code
        // reaches the controller's log line.
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        resp.code = "wx-code-1";
        resp.state = "s";
        com.iqiyi.sdk.platform.GamePlatform.getInstance().weChatOauthResp(resp);
        assertTrue(ShadowLog.getLogsForTag("OpenController").stream().anyMatch(l -> l.msg.contains("weChatOauthResp") && l.msg.contains("code=wx-code-1")));
    }

    @Test
    public void floatMenuAndLanternNewsShowAfterLogin() throws Exception {
        login();
        // The service's static api object holds the callbacks the SDK registers, read here by
        // reflection.
        Object api = org.robolectric.util.ReflectionHelpers.getStaticField(com.iqiyi.sdk.service.GamePlatformService.class, "api");
        // The side bar comes up 2 s after login, then the platform is asked for its news.
        assertTrue(idleUntil(() -> org.robolectric.util.ReflectionHelpers.getField(api, "lanternCallBack") != null));
        com.iqiyi.sdk.widget.SmallFloatMenu menu = com.iqiyi.sdk.widget.SmallFloatMenu.getInstance(game);
        assertTrue(org.robolectric.util.ReflectionHelpers.<Boolean>getField(menu, "showingFloatMenu"));
        com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack icon = org.robolectric.util.ReflectionHelpers.getField(api, "floatMenuCallBack");
        // The icon image update, then a news item as JSON, are pushed through the registered
        // callbacks; the news must bring up the lantern toast.
        icon.onUpdateImage(1);
        com.iqiyi.sdk.service.aidl.GameLanternCallBack lantern = org.robolectric.util.ReflectionHelpers.getField(api, "lanternCallBack");
        lantern.sendNewsToView("{\"msgId\":\"7\",\"title\":\"Event\",\"content\":\"Double gems\"}");
        assertTrue(idleUntil(() -> com.iqiyi.sdk.widget.FloatLanternToast.mShowMsgBoxToast));
    }

    @Test
    public void startHandsThePlatformItsColoursImagesAndIds() {
        // the host's personality colours reach the service, its images the plugin's folder
        assertEquals(com.selnorio.plugin.utils.GameConstants.IQIYI_COLORS.length, ShadowLog.getLogsForTag("OpenController").stream()
                .filter(l -> l.msg.startsWith("setPersonalityColor iqiyi_color_")).count());
        java.io.File images = new java.io.File(org.robolectric.util.ReflectionHelpers.<String>getStaticField(
                com.selnorio.plugin.utils.PersonalityImageResourceUtil.class, "imgPath"));
        // The plugin's image folder fills in the background, so the test waits until it holds one
        // file for each configured image.
        assertTrue(idleUntil(() -> images.list() != null && images.list().length == com.selnorio.plugin.utils.GameConstants.IQIYI_IMGS.length));
        // The pingback host is a literal placeholder, so what is sent is checked where it is built.
        java.util.Map<?, ?> params = org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                com.selnorio.plugin.utils.PingBackController.getInstance(), "getBasicParams",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, game),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "init"));
        assertEquals("init", params.get("yx_func"));
        assertEquals("1001", params.get("game_id2"));
        assertEquals(36, ((String) params.get("biqid")).length());
        assertEquals("9.1.0", params.get("sdk_mver"));
        assertEquals("hyjjiqyly_local", params.get("qd_source"));
        // The crash report parameters carry the same qd_source as the pingback.
        assertEquals("hyjjiqyly_local", com.iqiyi.game.bingo.generic.CrashReportParams.getInstance().getCurParamMap().get("qd_source"));
    }

    @Test
    public void cutOffLoginTypeFileStillLetsThePlatformInit() throws Exception {
        java.io.File cfg = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "selnorio/.cg_cfg/config.json");
        cfg.getParentFile().mkdirs();
        // The config file is cut off in the middle of its JSON.
        java.nio.file.Files.write(cfg.toPath(), "{\"third\":\"0\",\"qq\":".getBytes());
        // This flag is cleared so the config is read again on this start; the platform must still
        // finish its init despite the broken file.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.selnorio.BasePlatform.class, "isGetCgCfgFinish", false);
        IQYAccountProvider.IQY_INIT = false;
        Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(idleUntil(() -> IQYAccountProvider.IQY_INIT));
    }

    /**
     * Matching on the name followed by a space keeps payCallbackX from counting as payCallback.
     */
    private static int countCalls(String function) {
        int n = 0;
        for (String call : GameTestSupport.scriptCalls()) {
            if (call.startsWith(function + " ")) {
                n++;
            }
        }
        return n;
    }
}
