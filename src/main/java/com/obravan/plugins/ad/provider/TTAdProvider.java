/*
 * Adapts one ad network's SDK to the app's ADProvider contract, selected by provider id 11.
 * Settings flow in three layers: onApplicationCreate reads the bundled "CONFIG" JSON, overlays
 * values persisted from the previous run, and initialises the SDK. initAd later applies server and
 * rule-matched overrides, persists the splash and SDK settings for the next launch, and creates
 * one sub-provider per enabled ad format. Most settings live in static fields, so each instance
 * and the splash provider see the same values. Every public ad call afterwards checks isInit and
 * delegates to the matching sub-provider, returning -1 or null when there is none.
 */
package com.obravan.plugins.ad.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obravan.account.GameUserProfile;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.plugins.ad.ADConfig;
import com.obravan.plugins.ad.ADHelper;
import com.obravan.plugins.ad.ADProvider;
import com.obravan.plugins.ad.SplashADProvider;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;

public class TTAdProvider extends ADProvider {

    private static final String TAG = "ENJOY_AD";

    /**
     * Returned by getId; must stay unique among the app's ad providers.
     */
    static final int providerId = 11;
    /**
     * Default lifetime of a loaded ad in milliseconds (600000); initAd replaces it with the
     * server's expiry minutes when positive.
     */
    static int AD_EXPIRE_MS = 10 * 60 * 1000; // 10 minutes

    /**
     * Set only after TTAdSdk.init completes without throwing; stays false outside the main process
     * or on a config error, which turns every later call into a no-op failure.
     */
    static boolean isInit;
    /**
     * Splash settings are package-visible statics, so code in this package can read them without
     * holding this provider instance.
     */
    static String SPLASH_AD_ID;
    static boolean SPLASH_AD_ENABLED;
    static int SPLASH_AD_WIDTH;
    static int SPLASH_AD_HEIGHT;

    private static int SCREEN_ORIENTATION;
    /**
     * Defaults to true, then may be overridden by CONFIG, then by the persisted value, then by the
     * server's "utv" key.
     */
    private static boolean USE_TEXTURE_VIEW = true;
    private static String APP_ID;
    /**
     * Only read as the fallback for SPLASH_AD_ENABLED in loadConfig: a flag of 1 enables splash
     * when nothing is persisted yet.
     */
    private int SPLASH_AD_FLAG = 0;

    private static String BANNER_AD_ID;
    private static int BANNER_AD_WIDTH;
    private static int BANNER_AD_HEIGHT;

    private static String INTERSTITIAL_AD_ID;
    private static int INTERSTITIAL_AD_WIDTH;
    private static int INTERSTITIAL_AD_HEIGHT;
    /**
     * True selects the native-rendered interstitial implementation in initAd; CONFIG sets it only
     * when INTERSTITIAL_FLAG is 2.
     */
    private static boolean INTERSTITIAL_AD_NATIVE = false;

    private static String REWARD_AD_ID;
    private static int REWARD_AD_WIDTH;
    private static int REWARD_AD_HEIGHT;

    private String NATIVE_AD_ID;
    private static int NATIVE_AD_WIDTH;
    private static int NATIVE_AD_HEIGHT;

    /**
     * Latest activity passed to any entry point; the sub-providers are built with it.
     */
    private GameActivity _activity;

    private TTBannerAdProvider mBannerAdProvider;
    private TTNativeAdProvider mNativeAdProvider;
    /**
     * Typed by interface because either interstitial implementation may be assigned, depending on
     * INTERSTITIAL_AD_NATIVE.
     */
    private ITTInterstitialAdProvider mInterstitialAdProvider;
    private TTRewardAdProvider mRewardAdProvider;

    /**
     * Starts at construction time, so onUpdate does nothing until a full minute after the provider
     * is created.
     */
    private long lastCheckTimeStamp = System.currentTimeMillis();

    /**
     * Runs once per process at application start, before any activity; only the main process reads
     * config and initialises the SDK.
     */
    @Override
    public void onApplicationCreate(GameApplication application) {
        if (!BaseUtils.isMainProcess(application)) {
            return;
        }
        try {
            // getJSONObject throws if "CONFIG" is absent, which skips initialisation through the
            // catch and leaves isInit false.
            JSONObject config = getConfig().getJSONObject("CONFIG");
            // Read first because the interstitial, native and reward defaults below depend on
            // isLandscape.
            SCREEN_ORIENTATION = BaseUtils.getGameOrientation();
            USE_TEXTURE_VIEW = config.optBoolean("USE_TEXTURE_VIEW", USE_TEXTURE_VIEW);
            // APP_ID is the only required key; getString throws when it is missing, while every
            // other key falls back through opt* defaults.
            APP_ID = config.getString("APP_ID");
            SPLASH_AD_ID = config.optString("SPLASH_ID", null);
            SPLASH_AD_FLAG = config.optInt("SPLASH_FLAG", 0);
            SPLASH_AD_WIDTH = config.optInt("SPLASH_WIDTH", 1080);
            SPLASH_AD_HEIGHT = config.optInt("SPLASH_HEIGHT", 1920);

            INTERSTITIAL_AD_ID = config.optString("INTERSTITIAL_ID", null);
            // Default sizes swap with orientation, e.g. landscape gives a 960x640 interstitial and
            // portrait gives 640x960.
            INTERSTITIAL_AD_WIDTH = config.optInt("INTERSTITIAL_WIDTH", isLandscape()? 960 : 640);
            INTERSTITIAL_AD_HEIGHT = config.optInt("INTERSTITIAL_HEIGHT", isLandscape()? 640 : 960);
            // A missing flag defaults to 1, which means the standard interstitial; only 2 selects
            // the native one.
            INTERSTITIAL_AD_NATIVE = config.optInt("INTERSTITIAL_FLAG", 1) == 2;

            NATIVE_AD_ID = config.optString("NATIVE_ID", null);
            NATIVE_AD_WIDTH = config.optInt("NATIVE_WIDTH", isLandscape()? 720 : 405);
            NATIVE_AD_HEIGHT = config.optInt("NATIVE_HEIGHT", isLandscape()? 405 : 720);

            BANNER_AD_ID = config.optString("BANNER_ID", null);
            BANNER_AD_WIDTH = config.optInt("BANNER_WIDTH", 640);
            BANNER_AD_HEIGHT = config.optInt("BANNER_HEIGHT", 100);

            REWARD_AD_ID = config.optString("REWARD_ID", null);
            REWARD_AD_WIDTH = config.optInt("REWARD_WIDTH", isLandscape()? 1920 : 1080);
            REWARD_AD_HEIGHT = config.optInt("REWARD_HEIGHT", isLandscape()? 1080 : 1920);

            // Must run after the JSON reads: values saved by the previous run's initAd replace the
            // bundled APP_ID, splash id, size and texture-view setting, so server overrides
            // persist across launches.
            loadConfig(application.getApplicationContext());

            Log.d(TAG, "TT AD APP_ID => " + APP_ID);
            Log.d(TAG, "TT AD SPLASH_AD_ID : " + SPLASH_AD_ID + " : " + SPLASH_AD_WIDTH +"," + SPLASH_AD_HEIGHT);
            Log.d(TAG, "TT AD USE_TEXTURE_VIEW : " + USE_TEXTURE_VIEW);
            // The builder takes APP_ID and USE_TEXTURE_VIEW after loadConfig has applied the
            // persisted values.
            TTAdConfig init_config = new TTAdConfig.Builder()
                    .appId(APP_ID)
                    .useTextureView(USE_TEXTURE_VIEW) //Use TextureView instead of the default SurfaceView
                    .allowShowNotify(true) //Whether to display notifications in the message bar
                    .directDownloadNetworkType(4, 1, 5, 3)
                    .supportMultiProcess(false) //Whether to support multiple processes
                    .build();
            //init the sdk
            TTAdSdk.init(application, init_config);

            isInit = true;
        } catch (Exception e) {
            // Any failure leaves isInit false; the statics already assigned before the failure
            // remain set.
            Log.e(TAG, "TT AD Config Error => " + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreate(final GameActivity activity, Bundle savedInstanceState) {
        // Keeps the activity early so it is available before initAd runs.
        _activity = activity;
    }

    /**
     * Returns 1 when configuration was applied and sub-provider creation was attempted, 0 when the
     * SDK is not initialised or the activity, APP_ID or adConfig is missing.
     */
    @Override
    public int initAd(final GameActivity activity, ADConfig adConfig) {
        super.initAd(activity, adConfig);
        // The superclass call above runs first, even when this check then rejects the call.
        if (!isInit) {
            Log.e(TAG, "TT Ad initAd => SDK not init");
            return 0;
        }
        _activity = activity;
        if (activity == null || TextUtils.isEmpty(APP_ID) || adConfig == null) {
            return 0;
        }
        // Converts minutes to milliseconds, e.g. 5 gives 300000; zero or negative keeps the
        // ten-minute default.
        AD_EXPIRE_MS = adConfig.getExpireMinutes() > 0 ? adConfig.getExpireMinutes() * 60 * 1000 : 10 * 60 * 1000;
        // Each ext key ("s", "b", "n", "ni", "i", "r") holds a per-format override, applied only
        // if getExtConfig finds that its rules match the current user.
        JSONObject extConfig = adConfig.getExtConfig();
        if (extConfig != null) {
            USE_TEXTURE_VIEW = extConfig.optBoolean("utv", USE_TEXTURE_VIEW);
            if (App.IS_DEBUG_MODE)
                Log.i(TAG, "TT AD USE_TEXTURE_VIEW => " + USE_TEXTURE_VIEW);
            ADConfig splashConfig = getExtConfig(extConfig.optJSONObject("s"), 1);
            if (splashConfig != null) {
                // Each override keeps the current value for an empty id or a width or height of
                // zero or below, e.g. a splash width of 0 leaves 1080 in place.
                SPLASH_AD_ID = TextUtils.isEmpty(splashConfig.getAdId()) ? SPLASH_AD_ID : splashConfig.getAdId();
                SPLASH_AD_WIDTH = splashConfig.getWidth() <= 0 ? SPLASH_AD_WIDTH : splashConfig.getWidth();
                SPLASH_AD_HEIGHT = splashConfig.getHeight() <= 0 ? SPLASH_AD_HEIGHT : splashConfig.getHeight();
                if (App.IS_DEBUG_MODE)
                    Log.i(TAG, "TT AD SPLASH Switch to => " + splashConfig.toString());
            }
            ADConfig bannerConfig = getExtConfig(extConfig.optJSONObject("b"), 4);
            if (bannerConfig != null) {
                BANNER_AD_ID = TextUtils.isEmpty(bannerConfig.getAdId()) ? BANNER_AD_ID : bannerConfig.getAdId();
                BANNER_AD_WIDTH = bannerConfig.getWidth() <= 0 ? BANNER_AD_WIDTH : bannerConfig.getWidth();
                BANNER_AD_HEIGHT = bannerConfig.getHeight() <= 0 ? BANNER_AD_HEIGHT : bannerConfig.getHeight();
                if (App.IS_DEBUG_MODE)
                    Log.i(TAG, "TT AD BANNER Switch to => " + bannerConfig.toString());
            }
            ADConfig nativeConfig = getExtConfig(extConfig.optJSONObject("n"), 5);
            if (nativeConfig != null) {
                NATIVE_AD_ID = TextUtils.isEmpty(nativeConfig.getAdId()) ? NATIVE_AD_ID : nativeConfig.getAdId();
                NATIVE_AD_WIDTH = nativeConfig.getWidth() <= 0 ? NATIVE_AD_WIDTH : nativeConfig.getWidth();
                NATIVE_AD_HEIGHT = nativeConfig.getHeight() <= 0 ? NATIVE_AD_HEIGHT : nativeConfig.getHeight();
                if (App.IS_DEBUG_MODE)
                    Log.i(TAG, "TT AD NATIVE Switch to => " + nativeConfig.toString());
            }
            // A matching native-interstitial override wins and forces the native implementation;
            // the plain "i" override is consulted only when "ni" is absent or does not match.
            ADConfig iNativeConfig = getExtConfig(extConfig.optJSONObject("ni"), 3);
            if (iNativeConfig != null) {
                INTERSTITIAL_AD_NATIVE = true;
                INTERSTITIAL_AD_ID = TextUtils.isEmpty(iNativeConfig.getAdId()) ? INTERSTITIAL_AD_ID : iNativeConfig.getAdId();
                INTERSTITIAL_AD_WIDTH = iNativeConfig.getWidth() <= 0 ? INTERSTITIAL_AD_WIDTH : iNativeConfig.getWidth();
                INTERSTITIAL_AD_HEIGHT = iNativeConfig.getHeight() <= 0 ? INTERSTITIAL_AD_HEIGHT : iNativeConfig.getHeight();
                if (App.IS_DEBUG_MODE)
                    Log.i(TAG, "TT AD NATIVE INTERSTITIAL Switch to => " + iNativeConfig.toString());
            } else {
                ADConfig interstitialConfig = getExtConfig(extConfig.optJSONObject("i"), 3);
                if (interstitialConfig != null) {
                    // The plain interstitial override switches back to the standard
                    // implementation, even if CONFIG had chosen the native one.
                    INTERSTITIAL_AD_NATIVE = false;
                    INTERSTITIAL_AD_ID = TextUtils.isEmpty(interstitialConfig.getAdId()) ? INTERSTITIAL_AD_ID : interstitialConfig.getAdId();
                    INTERSTITIAL_AD_WIDTH = interstitialConfig.getWidth() <= 0 ? INTERSTITIAL_AD_WIDTH : interstitialConfig.getWidth();
                    INTERSTITIAL_AD_HEIGHT = interstitialConfig.getHeight() <= 0 ? INTERSTITIAL_AD_HEIGHT : interstitialConfig.getHeight();
                    if (App.IS_DEBUG_MODE)
                        Log.i(TAG, "TT AD INTERSTITIAL Switch to => " + interstitialConfig.toString());
                }
            }
            ADConfig rewardConfig = getExtConfig(extConfig.optJSONObject("r"), 7);
            if (rewardConfig != null) {
                REWARD_AD_ID = TextUtils.isEmpty(rewardConfig.getAdId()) ? REWARD_AD_ID : rewardConfig.getAdId();
                REWARD_AD_WIDTH = rewardConfig.getWidth() <= 0 ? REWARD_AD_WIDTH : rewardConfig.getWidth();
                REWARD_AD_HEIGHT = rewardConfig.getHeight() <= 0 ? REWARD_AD_HEIGHT : rewardConfig.getHeight();
                if (App.IS_DEBUG_MODE)
                    Log.i(TAG, "TT AD REWARD Switch to => " + rewardConfig.toString());
            }
        }

        // The SDK was already initialised with the previous APP_ID in onApplicationCreate, so this
        // value reaches the SDK only through saveConfig and the next launch's loadConfig.
        if (!TextUtils.isEmpty(adConfig.getAdId()))
            APP_ID = adConfig.getAdId();

        // Persists after all overrides are applied, so the next launch starts with the final
        // splash id, size, enabled state and texture-view setting.
        saveConfig(activity);

        Log.d(TAG, "TT AD BANNER_AD_ID : " + BANNER_AD_ID + " : " + BANNER_AD_WIDTH +"," + BANNER_AD_HEIGHT);
        Log.d(TAG, "TT AD NATIVE_AD_ID : " + NATIVE_AD_ID + " : " + NATIVE_AD_WIDTH +"," + NATIVE_AD_HEIGHT);
        Log.d(TAG, "TT AD INTERSTITIAL_AD_ID : " + INTERSTITIAL_AD_ID + " : " + INTERSTITIAL_AD_WIDTH +"," + INTERSTITIAL_AD_HEIGHT);
        Log.d(TAG, "TT AD REWARD_AD_ID : " + REWARD_AD_ID + " : " + REWARD_AD_WIDTH +"," + REWARD_AD_HEIGHT);
        // The null check makes each sub-provider a one-time creation: a later initAd may change
        // the static ids and sizes, but an existing provider keeps the values it was built with.
        if (isBannerEnabled() && !TextUtils.isEmpty(BANNER_AD_ID) && mBannerAdProvider == null) {
            try {
                mBannerAdProvider = new TTBannerAdProvider(_activity, BANNER_AD_ID, adConfig.getBannerReloadInterval(), BANNER_AD_WIDTH, BANNER_AD_HEIGHT);
                Log.d(TAG, "TT Banner Ad Init => " + BANNER_AD_ID);
            } catch (Exception e) {
                Log.e(TAG, "TT Banner Ad Init Exception => " + BANNER_AD_ID + " : " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
        if (isNativeEnabled() && !TextUtils.isEmpty(NATIVE_AD_ID) && mNativeAdProvider == null) {
            try {
                mNativeAdProvider = new TTNativeAdProvider(_activity, NATIVE_AD_ID, adConfig.getNativeReloadInterval(), NATIVE_AD_WIDTH, NATIVE_AD_HEIGHT);
                Log.d(TAG, "TT Native Ad Init => " + NATIVE_AD_ID);
            } catch (Exception e) {
                Log.e(TAG, "TT Native Ad Init Exception => " + NATIVE_AD_ID + " : " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
        if (isInterstitialEnabled() && !TextUtils.isEmpty(INTERSTITIAL_AD_ID) && mInterstitialAdProvider == null) {
            try {
                // The choice is made once at creation; flipping INTERSTITIAL_AD_NATIVE afterwards
                // does not replace an existing provider.
                if (INTERSTITIAL_AD_NATIVE) {
                    mInterstitialAdProvider = new TTNativeInterstitialAdProvider(_activity, INTERSTITIAL_AD_ID, adConfig.getInterstitialReloadInterval(), INTERSTITIAL_AD_WIDTH, INTERSTITIAL_AD_HEIGHT);
                    Log.d(TAG, "TT Native Interstitial Ad Init => " + INTERSTITIAL_AD_ID);
                } else {
                    mInterstitialAdProvider = new TTInterstitialAdProvider(_activity, INTERSTITIAL_AD_ID, adConfig.getInterstitialReloadInterval(), INTERSTITIAL_AD_WIDTH, INTERSTITIAL_AD_HEIGHT);
                    Log.d(TAG, "TT Interstitial Ad Init => " + INTERSTITIAL_AD_ID);
                }
            } catch (Exception e) {
                Log.e(TAG, "TT Interstitial Ad Init Exception => " + INTERSTITIAL_AD_ID + " : " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
        if (isRewardEnabled() && !TextUtils.isEmpty(REWARD_AD_ID) && mRewardAdProvider == null) {
            try {
                mRewardAdProvider = new TTRewardAdProvider(_activity, REWARD_AD_ID, adConfig.getRewardReloadInterval(), REWARD_AD_WIDTH, REWARD_AD_HEIGHT);
                Log.d(TAG, "TT Reward Ad Init => " + REWARD_AD_ID);
            } catch (Exception e) {
                Log.e(TAG, "TT Reward Ad Init Exception => " + REWARD_AD_ID + " : " + e.getMessage(), e);
                e.printStackTrace();
            }
        }
        // Reports success even when any sub-provider constructor threw; those failures only appear
        // in the log.
        return 1;
    }

    /**
     * Returns the parsed override only when ADHelper accepts it for the current user profile and
     * ad type; returns null for a null object, a rule mismatch or any parse or rule exception.
     */
    private ADConfig getExtConfig(JSONObject config, int adType) {
        if (config == null)
            return null;
        try {
            GameUserProfile profile = GameUserProfile.getCurrentProfile();
            ADConfig adConfig = ADConfig.parse(config);
            // adType uses the same codes as isAdAvailable and getAdId, with 1 for splash.
            boolean match = ADHelper.checkAdConfigRules(profile, adType, adConfig);
            if (match) {
                return adConfig;
            }
        } catch (Exception e) {
            Log.e(TAG, "AD Ext getExtConfig Error => " + e.getMessage(), e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The preferences file name includes the app version code, so after an upgrade loadConfig
     * finds no saved values and the bundled CONFIG applies again.
     */
    private void saveConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tt_ad_config_" + BaseUtils.getVersionCode(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Null ids are stored as empty strings, which loadConfig treats the same as missing and
        // falls back to current values.
        editor.putString("app_id", APP_ID == null ? "" : APP_ID);
        editor.putString("splash_id", SPLASH_AD_ID == null ? "" : SPLASH_AD_ID);
        // Stores the superclass's splash decision rather than SPLASH_AD_ENABLED, so a server
        // change to splash takes effect on the next launch.
        editor.putBoolean("splash_enabled", isSplashEnabled());
        editor.putInt("splash_width", SPLASH_AD_WIDTH);
        editor.putInt("splash_height", SPLASH_AD_HEIGHT);
        editor.putBoolean("use_texture_view", USE_TEXTURE_VIEW);
        editor.apply();
    }

    /**
     * Overlays saved values onto the ones just read from CONFIG; a missing entry, an empty string
     * or a size of zero or below keeps the CONFIG value.
     */
    private void loadConfig(Context context) {
        SharedPreferences sp = context.getSharedPreferences("tt_ad_config_" + BaseUtils.getVersionCode(context), Context.MODE_PRIVATE);
        String app_id = sp.getString("app_id", null);
        String splash_id = sp.getString("splash_id", null);
        // With no saved entry, splash is enabled only when CONFIG's SPLASH_FLAG is 1.
        SPLASH_AD_ENABLED = sp.getBoolean("splash_enabled", SPLASH_AD_FLAG == 1);
        // A default of -1 marks a missing size, so the check below keeps the CONFIG size.
        int splash_width = sp.getInt("splash_width", -1);
        int splash_height = sp.getInt("splash_height", -1);
        USE_TEXTURE_VIEW = sp.getBoolean("use_texture_view", USE_TEXTURE_VIEW);
        APP_ID = TextUtils.isEmpty(app_id) ? APP_ID : app_id;
        SPLASH_AD_ID = TextUtils.isEmpty(splash_id) ? SPLASH_AD_ID : splash_id;
        SPLASH_AD_WIDTH = splash_width <= 0 ? SPLASH_AD_WIDTH : splash_width;
        SPLASH_AD_HEIGHT = splash_height <= 0 ? SPLASH_AD_HEIGHT : splash_height;
    }

    /**
     * Called repeatedly by the game loop; returns 1 when it forwarded the update to the
     * sub-providers and 0 when throttled or uninitialised.
     */
    @Override
    public int onUpdate(GameActivity activity) {
        if (!isInit)
            return 0;
        // Throttles forwarding to one call per 60 seconds; for example, calls at 30 s and 59 s
        // after the last check return 0, and one at 61 s proceeds.
        if (System.currentTimeMillis() - lastCheckTimeStamp < 60000)
            return 0;

        // The timestamp is reset before forwarding, so a sub-provider that throws still waits a
        // full minute before its next attempt.
        lastCheckTimeStamp = System.currentTimeMillis();

        if (mBannerAdProvider != null) {
            mBannerAdProvider.onUpdate();
        }
        if (mInterstitialAdProvider != null) {
            mInterstitialAdProvider.onUpdate();
        }
        if (mNativeAdProvider != null) {
            mNativeAdProvider.onUpdate();
        }
        if (mRewardAdProvider != null) {
            mRewardAdProvider.onUpdate();
        }

        return 1;
    }

    /**
     * Returns whatever size string the banner provider reports, or null when the SDK is not ready,
     * the activity is null or no banner provider was created.
     */
    @Override
    public String getBannerAdSize(GameActivity activity) {
        _activity = activity;
        if (!isInit || activity == null)
            return null;

        if (mBannerAdProvider != null) {
            return mBannerAdProvider.getBannerAdSize();
        }
        return null;
    }

    /**
     * Returns -1 without a banner provider, so a disabled or misconfigured banner looks the same
     * to callers as a failed show.
     */
    @Override
    public int showBannerAd(final GameActivity activity, int adSize, int gravity, int offsetX, int offsetY, int position, int x, int y) {
        _activity = activity;
        if (!isInit || activity == null)
            return -1;

        if (mBannerAdProvider != null) {
            return mBannerAdProvider.showBannerAd(adSize, gravity, offsetX, offsetY, position, x, y);
        }
        return -1;
    }

    /**
     * The position argument is not forwarded; the banner provider closes its banner regardless of
     * position.
     */
    @Override
    public int closeBannerAd(GameActivity activity, int position) {
        _activity = activity;
        if (!isInit || activity == null)
            return -1;

        if (mBannerAdProvider != null) {
            return mBannerAdProvider.closeBannerAd();
        }
        return -1;
    }

    /**
     * Same contract as getBannerAdSize, delegating to the native provider.
     */
    @Override
    public String getNativeAdSize(GameActivity activity) {
        _activity = activity;
        if (!isInit || activity == null)
            return null;

        if (mNativeAdProvider != null) {
            return mNativeAdProvider.getNativeAdSize();
        }
        return null;
    }

    /**
     * Mirrors showBannerAd for the native provider, including -1 when none was created.
     */
    @Override
    public int showNativeAd(final GameActivity activity, int adSize, int gravity, int offsetX, int offsetY, int position, int x, int y) {
        _activity = activity;
        if (!isInit || activity == null)
            return -1;

        if (mNativeAdProvider != null) {
            return mNativeAdProvider.showNativeAd(adSize, gravity, offsetX, offsetY, position, x, y);
        }
        return -1;
    }

    /**
     * As with banners, position is not passed on to the native provider.
     */
    @Override
    public int closeNativeAd(GameActivity activity, int position) {
        _activity = activity;
        if (!isInit || activity == null)
            return -1;

        if (mNativeAdProvider != null) {
            return mNativeAdProvider.closeNativeAd();
        }
        return -1;
    }

    /**
     * Logs and returns -1 when the SDK is not initialised; otherwise the result comes from
     * whichever interstitial implementation initAd chose.
     */
    @Override
    public int showInterstitialAd(final GameActivity activity) {
        if (!isInit) {
            Log.e(TAG, "TT Ad showInterstitialAd => SDK not Init");
            return -1;
        }
        Log.d(TAG, "TT Ad showInterstitialAd.");
        _activity = activity;
        if (activity == null)
            return -1;
        if (mInterstitialAdProvider != null) {
            return mInterstitialAdProvider.showInterstitialAd();
        }
        return -1;
    }

    /**
     * Same checks as showInterstitialAd, delegating to the reward provider.
     */
    @Override
    public int showRewardAd(final GameActivity activity) {
        if (!isInit) {
            Log.e(TAG, "TT Ad showRewardAd => SDK not Init");
            return -1;
        }

        Log.d(TAG, "TT Ad showRewardAd.");
        _activity = activity;
        if (activity == null)
            return -1;
        if (mRewardAdProvider != null) {
            return mRewardAdProvider.showRewardAd();
        }
        return -1;
    }

    /**
     * Returns 1 or 0 from the sub-provider, or -1 when the SDK is not initialised, the type is
     * unknown, or the type is known but has no provider, which logs the same unsupported warning.
     */
    @Override
    public int isAdAvailable(GameActivity activity, int adType) {
        if (!isInit) {
            Log.e(TAG, "TT Ad isAdAvailable => SDK not Init");
            return -1;
        }
        // ad types: 4 banner, 5 native, 3 interstitial, 7 reward
        if (adType == 4 && mBannerAdProvider != null) {
            boolean available = mBannerAdProvider.isAdAvailable();
            Log.d(TAG, "TT Ad Banner isAdAvailable => " + available);
            return available ? 1 : 0;
        } else if (adType == 5 && mNativeAdProvider != null) {
            boolean available = mNativeAdProvider.isAdAvailable();
            Log.d(TAG, "TT Ad Native isAdAvailable => " + available);
            return available ? 1 : 0;
        } else if (adType == 3 && mInterstitialAdProvider != null) {
            boolean available = mInterstitialAdProvider.isAdAvailable();
            Log.d(TAG, "TT Ad Interstitial isAdAvailable => " + available);
            return available ? 1 : 0;
        } else if (adType == 7 && mRewardAdProvider != null) {
            boolean available = mRewardAdProvider.isAdAvailable();
            Log.d(TAG, "TT Ad Reward isAdAvailable => " + available);
            return available ? 1 : 0;
        } else {
            Log.w(TAG, "TT Ad isAdAvailable Unsupported AdType => " + adType);
        }
        // Reached for every case that did not return inside a branch, including a known type whose
        // provider is null.
        return -1;
    }

    /**
     * Only banner (4) and native (5) support visibility; interstitial and reward queries fall
     * through to -1.
     */
    @Override
    public int isAdVisible(GameActivity activity, int adType, int position) {
        if (!isInit) {
            Log.e(TAG, "TT Ad isAdVisible => SDK not Init");
            return -1;
        }
        if (adType == 4 && mBannerAdProvider != null) {
            boolean visible = mBannerAdProvider.isAdVisible(position);
            Log.d(TAG, "TT Ad Banner isAdVisible => " + visible);
            return visible ? 1 : 0;
        } else if (adType == 5 && mNativeAdProvider != null) {
            boolean visible = mNativeAdProvider.isAdVisible(position);
            Log.d(TAG, "TT Ad Native isAdVisible => " + visible);
            return visible ? 1 : 0;
        } else {
            Log.w(TAG, "TT Ad isAdVisible Unsupported AdType => " + adType + " : " + position);
        }
        return -1;
    }

    /**
     * Creates a new splash provider on each call; it shares this class's static splash settings
     * rather than receiving them as arguments.
     */
    @Override
    public SplashADProvider getSplashAdProvider(FragmentActivity activity) {
        return new TTSplashAdProvider(activity);
    }

    @Override
    public int getId() {
        return providerId;
    }

    /**
     * Returns the current, possibly overridden, ad id for a type code, with 1 for splash; unknown
     * codes or unconfigured formats give null.
     */
    @Override
    public String getAdId(int adType) {
        switch (adType) {
            case 1:
                return SPLASH_AD_ID;
            case 4:
                return BANNER_AD_ID;
            case 3:
                return INTERSTITIAL_AD_ID;
            case 5:
                return NATIVE_AD_ID;
            case 7:
                return REWARD_AD_ID;
        }
        return null;
    }

    // game orientation value 0 means landscape
    static boolean isLandscape() {
        // Valid only after onApplicationCreate has set SCREEN_ORIENTATION; before that the field
        // is 0, so this reports landscape.
        return SCREEN_ORIENTATION == 0;
    }

}
