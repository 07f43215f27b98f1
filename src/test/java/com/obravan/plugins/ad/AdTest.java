/*
 * Checks the ad plugin as the game's scripts use it, with provider id 11 only. Before every test
 * the device is prepared, the game activity is started, and initAd enables splash, banner, native,
 * interstitial and reward for that provider. Outcomes are counted from adCallback script calls,
 * each a JSON object with an adtype and an event code. As the checks line them up, adtype 4 is
 * banner, 5 native, 3 interstitial and 7 reward; event 3 follows a show, 4 a click, 5 a close, 6 a
 * reward and 1 a load failure. Provider internals are reached through reflection, starting from
 * ADManager's _PROVIDERS array keyed by provider id.
 */
package com.obravan.plugins.ad;

import static com.obravan.app.GameTestSupport.idle;
import static com.obravan.app.GameTestSupport.idleUntil;
import static com.obravan.app.GameTestSupport.scriptCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obravan.account.GameUserProfile;
import com.obravan.app.AppActivity;
import com.obravan.app.GameActivity;
import com.obravan.app.GameTestSupport;
import com.obravan.plugins.ad.provider.TTBannerAdProvider;
import com.obravan.plugins.ad.provider.TTNativeInterstitialAdProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The ads as the game's scripts ask for them (provider 11 is the TT provider). */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private static final int TT = 11;
    private AppActivity game;

    @Before
    public void setUp() {
        GameTestSupport.prepareDevice();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // initAd must accept the list and return 1; the idle steps then give the providers'
        // startup work a few looper passes before a test begins.
        assertEquals(1, GameActivity.initAd("[{\"id\":11,\"splash\":1,\"banner\":1,\"native\":1,\"interstitial\":1,\"reward\":1}]"));
        idle(5);
    }

    /** Whether the scripts got that adCallback event for that ad type. */
    private static boolean adEvent(int adType, int event) {
        return adEvents(adType, event) > 0;
    }

    /** How many of that adCallback event the scripts got for that ad type. */
    private static int adEvents(int adType, int event) {
        // Scans every recorded script call. The JSON starts after the 11-character prefix
        // "adCallback " (10 letters and a space), and calls whose JSON fails to parse are skipped.
        int count = 0;
        for (String call : scriptCalls()) {
            if (call.startsWith("adCallback ")) {
                try {
                    JSONObject json = new JSONObject(call.substring(11));
                    if (json.getInt("adtype") == adType && json.getInt("event") == event) {
                        count++;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return count;
    }

    @Test
    public void pluginStartsWithTheApplicationAndInitAdKeepsTheSplashFlag() {
        // The provider SDK's init line with the key local_tt_app must be logged. The splash flag 1
        // from setUp's initAd must be stored as "1" in the ad preferences. Text that isn't JSON
        // makes initAd return 0.
        assertTrue(ADManager.getInstance().isEnabled());
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.equals("init local_tt_app")));
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("ad", Context.MODE_PRIVATE).getString("splashad_enabled", null));
        assertEquals(0, GameActivity.initAd("not json"));
    }

    @Test
    public void bannerIsShownAndClosed() {
        assertEquals("640,100", GameActivity.getBannerAdSize(TT));
        // The last argument, 1, is the id later passed to closeBannerAd and isAdVisible; event 3
        // for adtype 4 must follow, and the banner must count as visible.
        assertEquals(1, GameActivity.showBannerAd(TT, 1, 9, 500, 300, 600, 100, 1));
        assertTrue(idleUntil(() -> adEvent(4, 3)));
        assertEquals(1, GameActivity.isAdVisible(TT, 4, 1));
        // the ad fills its box, and a tap on it reaches the script as a click
        Object tt = ReflectionHelpers.<android.util.SparseArray<?>>getField(ADManager.getInstance(), "_PROVIDERS").get(TT);
        android.view.View ad = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(tt, "mBannerAdProvider"), "mTTAd"), "view");
        assertEquals(((android.view.View) ad.getParent()).getWidth(), ad.getWidth());
        assertTrue(ad.performClick());
        assertTrue(idleUntil(() -> adEvent(4, 4)));
        // Closing must give event 5 after one idle step, and the banner then stops counting as
        // visible.
        assertEquals(1, GameActivity.closeBannerAd(TT, 1));
        idle(1);
        assertTrue(adEvent(4, 5));
        assertEquals(0, GameActivity.isAdVisible(TT, 4, 1));
    }

    @Test
    public void nativeAdIsShownAndClosed() {
        // The native ad uses id 2, matching the closeNativeAd call; showing gives event 3 and
        // closing gives event 5 for adtype 5.
        assertEquals(1, GameActivity.showNativeAd(TT, 1, 9, 500, 300, 600, 300, 2));
        assertTrue(idleUntil(() -> adEvent(5, 3)));
        assertEquals(1, GameActivity.closeNativeAd(TT, 2));
        idle(1);
        assertTrue(adEvent(5, 5));
    }

    @Test
    public void interstitialShownAgainWhileOnScreenStaysOneDialogUntilDismissed() {
        assertEquals(1, GameActivity.showInterstitialAd(TT));
        assertTrue(idleUntil(() -> adEvent(3, 3)));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A second show while the first is on screen still returns 1 and raises a second event 3,
        // but the same dialog stays showing and no newer one appears.
        assertEquals(1, GameActivity.showInterstitialAd(TT));
        idle(5); // layout passes over the dialog that holds the ad
        assertEquals(2, adEvents(3, 3));
        assertTrue(dialog.isShowing());
        assertEquals(dialog, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        // hideInterstitialAd returns -1 here; dismissing the dialog directly is what produces the
        // close event.
        assertEquals(-1, GameActivity.hideInterstitialAd(TT));
        dialog.dismiss();
        assertTrue(idleUntil(() -> adEvent(3, 5)));
    }

    @Test
    public void nativeInterstitialIsShownInItsOwnLayer() {
        Object tt = ReflectionHelpers.<android.util.SparseArray<?>>getField(ADManager.getInstance(), "_PROVIDERS").get(TT);
        // Dropping the interstitial provider lets the next initAd build it again; the ni entry
        // under ext makes it a TTNativeInterstitialAdProvider.
        ReflectionHelpers.setField(tt, "mInterstitialAdProvider", null);
        assertEquals(1, GameActivity.initAd("[{\"id\":11,\"interstitial\":1,\"ext\":{\"ni\":{\"interstitial\":1}}}]"));
        assertTrue(ReflectionHelpers.getField(tt, "mInterstitialAdProvider") instanceof TTNativeInterstitialAdProvider);
        idle(5);
        assertEquals(1, GameActivity.showInterstitialAd(TT));
        assertTrue(idleUntil(() -> adEvent(3, 3)));
        // the adaptive height is worked out from the width, so the box shows
        android.view.ViewGroup box = (android.view.ViewGroup) ReflectionHelpers.<android.view.ViewGroup>getField(ReflectionHelpers.getField(tt, "mInterstitialAdProvider"), "_adLayout").getChildAt(0);
        assertTrue(box.getHeight() > 0);
        assertEquals(box.getHeight(), box.getChildAt(0).getHeight());
    }

    @Test
    public void bannerLoadFailuresAreReportedAsBannerEventsOnceTheRetriesAreSpent() {
        Object tt = ReflectionHelpers.<android.util.SparseArray<?>>getField(ADManager.getInstance(), "_PROVIDERS").get(TT);
        TTBannerAdProvider banner = ReflectionHelpers.getField(tt, "mBannerAdProvider");
        // Four load errors in a row are fed to the banner provider; the scripts must then see
        // event 1 under adtype 4 and none under adtype 5.
        for (int i = 0; i < 4; i++) {
            banner.onError(-1, "no fill");
        }
        idle(1);
        assertTrue(adEvent(4, 1));
        assertFalse(adEvent(5, 1));
    }

    @Test
    public void rewardVideoPlaysThroughToItsReward() {
        // The reward ad must be available before showing. Playing it gives both event 6 and event
        // 5, and ADManager must count at least one event 6 for the provider.
        assertEquals(1, GameActivity.isAdAvailable(TT, 7));
        assertEquals(1, GameActivity.showRewardAd(TT));
        assertTrue(idleUntil(() -> adEvent(7, 6)));
        assertTrue(adEvent(7, 5));
        assertTrue(ADManager.getInstance().getAdCount(7, 6, TT) >= 1);
    }

    @Test
    public void expiredAdsAreReloadedByThePeriodicRefresh() {
        Object tt = ReflectionHelpers.<android.util.SparseArray<?>>getField(ADManager.getInstance(), "_PROVIDERS").get(TT);
        TTBannerAdProvider banner = ReflectionHelpers.getField(tt, "mBannerAdProvider");
        // The banner's load time is kept so it can be compared after each onUpdate.
        long loaded = ReflectionHelpers.<Long>getField(banner, "adLoadTimestamp");
        // The game's window has the focus, as it does on screen.
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                game.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        idle(1);
        assertTrue(game.hasWindowFocus());
        // With the window focused, onUpdate returns 1 but leaves the load time unchanged.
        assertEquals(1, ADManager.getInstance().onUpdate(game));
        assertEquals(loaded, (long) ReflectionHelpers.<Long>getField(banner, "adLoadTimestamp"));

        // Moving lastCheckTimeStamp back 61,000 ms and the load time back 3,600,000 ms (one hour)
        // makes the next onUpdate reload the banner. Its new load time must then fall within the
        // last 60 seconds.
        ReflectionHelpers.setField(tt, "lastCheckTimeStamp", System.currentTimeMillis() - 61_000L);
        ReflectionHelpers.setField(banner, "adLoadTimestamp", System.currentTimeMillis() - 3_600_000L);
        assertEquals(1, ADManager.getInstance().onUpdate(game));
        assertTrue(idleUntil(() -> ReflectionHelpers.<Long>getField(banner, "adLoadTimestamp") > System.currentTimeMillis() - 60_000L));
    }

    @Test
    public void floatingAdsAndTheUserProtocolHaveNoProvider() {
        // No provider serves floating ads or the ad user protocol: -1 by provider id, -2 for the
        // JSON overload, and an empty status string.
        assertEquals(-1, GameActivity.showFloatingAd(TT));
        assertEquals(-2, GameActivity.showFloatingAd("{\"UID\":1}"));
        assertEquals(-1, GameActivity.showAdUserProtocol(TT));
        assertEquals("", GameActivity.getAdUserProtocolStatus(TT));
    }

    @Test
    public void configRulesAreParsed() throws Exception {
        // Each rule string is a letter followed by comma-separated provider|weight|count triples.
        // "b" lands under adtype 4 with two rules, the first being provider 12, weight 30, count
        // 5.
        ADConfig config = ADConfig.parse(new JSONObject("{\"id\":11,\"banner\":3,\"minrd\":2,\"rules\":[\"b, 12|30|5, 11|70|0\",\"x, 1|1|1\"]}"));
        assertEquals(2, config.getAdRulesMap().get(4).size());
        assertEquals(12, config.getAdRulesMap().get(4).get(0).getProviderId());
        assertEquals(30, config.getAdRulesMap().get(4).get(0).getWeight());
        assertEquals(5, config.getAdRulesMap().get(4).get(0).getCount());
        // A type with no flag in the JSON gives -1, and a config without rules has a null rules
        // map.
        assertEquals(-1, config.getAdFlag(6));
        assertNull(ADConfig.parse(new JSONObject("{\"id\":11}")).getAdRulesMap());
    }

    @Test
    public void adFlagsAndTheUsersProfileDecide() throws Exception {
        // Banner flag 0 blocks and 1 allows; 2 allows when no profile is given. Flag 3 with minrd
        // 7 blocks with no profile and with REG_DAYS 3, and allows with REG_DAYS 9.
        ADConfig off = ADConfig.parse(new JSONObject("{\"banner\":0}"));
        ADConfig on = ADConfig.parse(new JSONObject("{\"banner\":1}"));
        ADConfig unknownUserOnly = ADConfig.parse(new JSONObject("{\"banner\":2}"));
        ADConfig veteransOnly = ADConfig.parse(new JSONObject("{\"banner\":3,\"minrd\":7}"));
        assertFalse(ADHelper.checkAdConfigRules(null, 4, off));
        assertTrue(ADHelper.checkAdConfigRules(null, 4, on));
        assertTrue(ADHelper.checkAdConfigRules(null, 4, unknownUserOnly));
        assertFalse(ADHelper.checkAdConfigRules(null, 4, veteransOnly));
        assertFalse(ADHelper.checkAdConfigRules(GameUserProfile.parseAndUpdate("{\"UID\":1,\"REG_DAYS\":3}"), 4, veteransOnly));
        assertTrue(ADHelper.checkAdConfigRules(GameUserProfile.parseAndUpdate("{\"UID\":1,\"REG_DAYS\":9}"), 4, veteransOnly));
    }
}
