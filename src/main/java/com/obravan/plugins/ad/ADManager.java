/*
 * Keeps one shared registry of ad providers and routes every lifecycle and ad request from the
 * game to them. onApplicationAttachBaseContext must run first: it builds the providers from the
 * app config and turns the manager on. initAd then hands each registered provider its own settings
 * and stores a global config, which later drives provider election and how long the ad counters
 * last. For each ad type, a call with a positive provider ID goes straight to that provider.
 * Otherwise ADHelper.electProvider picks one, and it is remembered so a later hide or close
 * reaches the same provider. Ad events update persisted counters and in-memory trigger times, then
 * go to the game callback and to reporting.
 */
package com.obravan.plugins.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.obravan.account.GameUserProfile;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.report.Reporter;
import com.obravan.sdk.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager {

    private static final String TAG = "ENJOY_AD";

    /**
     * Created eagerly when the class loads, so getInstance needs no null check or lazy setup.
     */
    private static final ADManager _instance = new ADManager();

    public static ADManager getInstance() {
        return _instance;
    }

    /**
     * Set only by onApplicationAttachBaseContext. It stays false when the config has no "AD"
     * section or no provider loads. The lifecycle and ad entry points return early (-8, -1, null
     * or false) while it is false.
     */
    private boolean _isActive = false;

    /**
     * Reads the registry directly. After attach this gives the same answer as _isActive.
     */
    public boolean isEnabled() {
        return _PROVIDERS.size() > 0;
    }

    /**
     * Keyed by the provider ID from the config. SparseArray keeps its keys sorted, so each loop
     * below visits providers in ascending ID order.
     */
    private SparseArray<ADProvider> _PROVIDERS = new SparseArray<ADProvider>();

    // 游戏设计尺寸:
    // 横屏：       1334   x   750 (宽x高)
    // 竖屏：        750 x  1334 (宽x高)
    public static final int GAME_DESIGN_WIDTH = 1334;
    /**
     * Base size for the width, height and margin values passed to showBannerAd and showNativeAd.
     * Portrait swaps the two values.
     */
    public static final int GAME_DESIGN_HEIGHT = 750;

    /**
     * Builds the registry from the AD.PROVIDERS array. Each entry is created by reflection from
     * its CLASS name using the no-argument constructor. One failing entry is logged and skipped
     * without stopping the others. A malformed AD section, such as a missing PROVIDERS array, ends
     * up in the outer catch and leaves the manager inactive.
     */
    public void onApplicationAttachBaseContext(GameApplication context, Context base) {
        try {
            JSONObject jsonConfig = ConfigManager.getConfig(context);
            // A config with no AD section is a normal case, not an error: the manager simply stays
            // inactive.
            if (!jsonConfig.has("AD"))
                return;

            JSONArray arrayProviders = jsonConfig.getJSONObject("AD").getJSONArray("PROVIDERS");
            int count = arrayProviders.length();
            for (int i = 0; i < count; i++) {
                JSONObject provider = arrayProviders.getJSONObject(i);
                int id = provider.getInt("ID");
                String className = provider.getString("CLASS");
                Log.d(TAG, "AD Provider Initializing => " + className);
                try {
                    ADProvider adProvider = (ADProvider) Class.forName(className).newInstance();
                    // The instance must report the same ID as the config entry. On a mismatch the
                    // provider is dropped and never receives its attach call.
                    if (adProvider.getId() != id) {
                        Log.e(TAG, "ProviderID Error => " + id + " <> " + adProvider.getId());
                        continue;
                    }

                    // This attach runs before the put. A provider that throws here is never
                    // registered.
                    adProvider.onApplicationAttachBaseContext(context, base, provider);

                    // If two entries share an ID, the later one replaces the earlier in the
                    // registry. The earlier one has already been attached by then.
                    _PROVIDERS.put(id, adProvider);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e(TAG, "AdProvider Init Error => " + ex.getMessage(), ex);
                }
            }

            _isActive = _PROVIDERS.size() > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "Config Error => " + ex.getMessage(), ex);
        }
    }

    public void onApplicationCreate(GameApplication context) {
        if (!_isActive)
            return;

        if (context == null)
            return;

        // Forwards to every registered provider in ascending ID order. The same loop shape is used
        // by the other lifecycle methods below.
        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onApplicationCreate(context);
        }
    }


    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
        if (!_isActive)
            return;

        if (activity == null)
            return;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onActivityCreate(activity, savedInstanceState);
        }
    }

    public void onActivityResume(GameActivity activity) {
        if (!_isActive)
            return;

        if (activity == null)
            return;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onActivityResume(activity);
        }
    }

    public void onActivityPause(GameActivity activity) {
        if (!_isActive)
            return;

        if (activity == null)
            return;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onActivityPause(activity);
        }
    }

    public void onActivityDestroy(GameActivity activity) {
        if (!_isActive)
            return;

        if (activity == null)
            return;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onActivityDestroy(activity);
        }
    }

    public void onActivityStop(GameActivity activity) {
        if (!_isActive)
            return;

        if (activity == null)
            return;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            adProvider.onActivityStop(activity);
        }
    }

    /**
     * Stops at the first provider, in ascending ID order, that returns true. Later providers are
     * not asked, and the caller sees the press as consumed.
     */
    public boolean onActivityBackPressed(GameActivity activity) {
        if (!_isActive)
            return false;

        if (activity == null)
            return false;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            if (adProvider.onActivityBackPressed(activity))
                return true;
        }
        return false;
    }

    /**
     * Set only after a floating ad shows successfully. It lets hideFloatingAd with provider <= 0
     * reach the provider that actually showed it.
     */
    private IADProvider curFloatingAdProvider;


    /**
     * 显示浮屏广告
     *
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int showFloatingAd(GameActivity activity, GameUserProfile profile, int provider) {
        // Cleared before any check. A failed or rejected show therefore leaves no earlier provider
        // to be hidden by mistake.
        curFloatingAdProvider = null;
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        // Any value of zero or less means "let the manager choose"; type code 2 is passed to the
        // election.
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // 动态选择具体的广告提供商 (2: 浮屏广告)
            adProvider = ADHelper.electProvider(activity, profile, 2, _globalConfig, _PROVIDERS);
        }

        if (adProvider == null)
            return -2;

        int result = adProvider.showFloatingAd(activity);
        // Only an exact 1 counts as shown. Only then is the provider remembered and an event 0
        // reported with the provider's ad ID for type 2.
        if (result == 1) {
            curFloatingAdProvider = adProvider;

            Reporter.reportAdEvent(2, 0, adProvider.getId(), adProvider.getAdId(2));
        }
        return result;
    }

    /**
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int hideFloatingAd(GameActivity activity, GameUserProfile profile, int provider) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            adProvider = curFloatingAdProvider;
        }
        // Cleared before the null check. A second hide with provider 0 right after a successful
        // one returns -2.
        curFloatingAdProvider = null;

        if (adProvider == null)
            return -2;

        int result = adProvider.hideFloatingAd(activity);
        return result;
    }

    /**
     * Shared by getBannerAdSize, showBannerAd and closeBannerAd when the caller passes provider <=
     * 0.
     */
    private IADProvider curBannerAdProvider;

    /**
     * Elects a banner provider (type 4) and remembers it. A following showBannerAd with provider 0
     * then uses the same provider whose size was returned. Returns null when inactive, when the
     * activity is null, or when no provider is found.
     */
    public String getBannerAdSize(GameActivity activity, GameUserProfile profile, int provider) {
        curBannerAdProvider = null;
        if (!_isActive)
            return null;

        if (activity == null)
            return null;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // 动态选择具体的广告提供商 (4: Banner广告)
            adProvider = ADHelper.electProvider(activity, profile, 4, _globalConfig, _PROVIDERS);
        }

        if (adProvider == null)
            return null;

        curBannerAdProvider = adProvider;

        return adProvider.getBannerAdSize(activity);
    }

    /**
     * @param activity    宿主GameActivity
     * @param profile     用户画像
     * @param provider    指定提供商
     * @param nWidth      广告位宽度,基准尺寸 1334*750,单位px
     * @param nHeight     广告位高度,基准尺寸 1334*750,单位px
     * @param nDirection  屏幕方向, 0: 未指定方向, 1: 竖屏, 2: 横屏
     * @param nMarginLeft 距离左侧边距,用来微调位置,基准尺寸 1334*750,单位px
     * @param nMarginTop  距离顶部边距,用来微调位置,基准尺寸 1334*750,单位px
     * @param nGravity    对齐方式
     * @param nAdPosition 广告位标记
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int showBannerAd(GameActivity activity, GameUserProfile profile, int provider, int nWidth, int nHeight, int nDirection, int nMarginLeft, int nMarginTop, int nGravity, int nAdPosition) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // Reuses the provider stored by getBannerAdSize or an earlier show. An election runs
            // only when none is stored. With an explicit ID the stored provider is left untouched,
            // so closeBannerAd with provider 0 will not reach that explicit one.
            adProvider = curBannerAdProvider;

            if (adProvider == null) {
                // 动态选择具体的广告提供商
                adProvider = ADHelper.electProvider(activity, profile, 4, _globalConfig, _PROVIDERS);

                curBannerAdProvider = adProvider;
            }
        }


        if (adProvider == null)
            return -2;

        int result = adProvider.showBannerAd(activity, nWidth, nHeight, nDirection, nMarginLeft, nMarginTop, nGravity, nAdPosition);
        if (result == 1) {
            Reporter.reportAdEvent(4, 0, adProvider.getId(), adProvider.getAdId(4));
        }

        return result;
    }

    public int closeBannerAd(GameActivity activity, GameUserProfile profile, int provider, int nGravity) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            adProvider = curBannerAdProvider;
        }
        // Cleared even when an explicit ID was given, so the next provider-0 banner call elects
        // again.
        curBannerAdProvider = null;

        if (adProvider == null)
            return -2;

        int result = adProvider.closeBannerAd(activity, nGravity);
        return result;
    }

    private IADProvider curNativeAdProvider;

    /**
     * Works like getBannerAdSize, but for native ads, using type code 5 and its own stored
     * provider.
     */
    public String getNativeAdSize(GameActivity activity, GameUserProfile profile, int provider) {
        curNativeAdProvider = null;

        if (!_isActive)
            return null;

        if (activity == null)
            return null;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // 动态选择具体的广告提供商 (5: 原生广告)
            adProvider = ADHelper.electProvider(activity, profile, 5, _globalConfig, _PROVIDERS);
        }

        if (adProvider == null)
            return null;

        curNativeAdProvider = adProvider;

        return adProvider.getNativeAdSize(activity);
    }

    public int showNativeAd(GameActivity activity, GameUserProfile profile, int provider, int nWidth, int nHeight, int nDirection, int nMarginLeft, int nMarginTop, int nGravity, int nAdPosition) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // Same reuse-then-elect order as the banner path, with type code 5.
            adProvider = curNativeAdProvider;

            if (adProvider == null) {
                // 动态选择具体的广告提供商
                adProvider = ADHelper.electProvider(activity, profile, 5, _globalConfig, _PROVIDERS);

                curNativeAdProvider = adProvider;
            }
        }


        if (adProvider == null)
            return -2;

        int result = adProvider.showNativeAd(activity, nWidth, nHeight, nDirection, nMarginLeft, nMarginTop, nGravity, nAdPosition);
        if (result == 1) {
            Reporter.reportAdEvent(5, 0, adProvider.getId(), adProvider.getAdId(5));
        }

        return result;
    }

    public int closeNativeAd(GameActivity activity, GameUserProfile profile, int provider, int nGravity) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            adProvider = curNativeAdProvider;
        }
        // Cleared before the null check, in the same way as closeBannerAd.
        curNativeAdProvider = null;

        if (adProvider == null)
            return -2;

        int result = adProvider.closeNativeAd(activity, nGravity);
        return result;
    }

    private IADProvider curInterstitialAdProvider;

    /**
     * 显示插屏广告
     *
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int showInterstitialAd(GameActivity activity, GameUserProfile profile, int provider) {
        curInterstitialAdProvider = null;

        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // 动态选择具体的广告提供商 (3: 插屏广告)
            adProvider = ADHelper.electProvider(activity, profile, 3, _globalConfig, _PROVIDERS);
        }

        if (adProvider == null)
            return -2;

        // Unlike the floating path, the provider is stored before the show and kept even if the
        // show fails. A later hide with provider 0 still reaches it.
        curInterstitialAdProvider = adProvider;

        int result = adProvider.showInterstitialAd(activity);
        if (result == 1) {
            Reporter.reportAdEvent(3, 0, adProvider.getId(), adProvider.getAdId(3));
        }

        return result;
    }

    /**
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int hideInterstitialAd(GameActivity activity, GameUserProfile profile, int provider) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            adProvider = curInterstitialAdProvider;
        }

        curInterstitialAdProvider = null;

        if (adProvider == null)
            return -2;

        // The stored provider has already been cleared at this point, so each interstitial is
        // hidden through this path at most once.
        int result = adProvider.hideInterstitialAd(activity);
        return result;
    }


    private IADProvider curRewardAdProvider;

    /**
     * 显示视频广告
     *
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int showRewardAd(GameActivity activity, GameUserProfile profile, int provider) {
        curRewardAdProvider = null;
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            // 动态选择具体的广告提供商 (7: 视频广告)
            adProvider = ADHelper.electProvider(activity, profile, 7, _globalConfig, _PROVIDERS);
        }

        if (adProvider == null)
            return -2;

        // As with interstitials, the elected or explicit provider is stored whether or not
        // showRewardAd returns 1. It is reported under type 7 only on success.
        curRewardAdProvider = adProvider;

        int result = adProvider.showRewardAd(activity);
        if (result == 1) {
            Reporter.reportAdEvent(7, 0, adProvider.getId(), adProvider.getAdId(7));
        }

        return result;
    }

    /**
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @return 0: 失败; 1: 成功; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int hideRewardAd(GameActivity activity, GameUserProfile profile, int provider) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        IADProvider adProvider;
        if (provider > 0) {
            adProvider = _PROVIDERS.get(provider);
        } else {
            adProvider = curRewardAdProvider;
        }

        // Cleared before the null check, so a repeated hide with provider 0 returns -2.
        curRewardAdProvider = null;

        if (adProvider == null)
            return -2;

        int result = adProvider.hideRewardAd(activity);
        return result;
    }

    /**
     * 检测广告控件是否显示
     *
     * @param activity    宿主GameActivity
     * @param profile     用户画像
     * @param provider    指定提供商
     * @param nAdType     广告类型 2:Floating; 3:Interstitial; 4:Banner; 5:Native; 7:Reward
     * @param nAdPosition 仅用于标记，作为参数方便具体实现区分广告位
     * @return 0: 不显示; 1: 正常显示; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int isAdVisible(GameActivity activity, GameUserProfile profile, int provider, int nAdType, int nAdPosition) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        // With an explicit ID, the provider's own value is returned unchanged. Otherwise the
        // result is 1 as soon as any provider reports exactly 1. Any other answers, or an empty
        // registry, give 0.
        int result;
        if (provider > 0) {
            IADProvider adProvider = _PROVIDERS.get(provider);
            if (adProvider == null)
                return -2;
            result = adProvider.isAdVisible(activity, nAdType, nAdPosition);
        } else {
            result = 0;
            for (int i = 0; i < _PROVIDERS.size(); i++) {
                int key = _PROVIDERS.keyAt(i);
                ADProvider adProvider = _PROVIDERS.get(key);
                if (adProvider.isAdVisible(activity, nAdType, nAdPosition) == 1) {
                    result = 1;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 广告是否可用
     *
     * @param activity 宿主GameActivity
     * @param profile  用户画像
     * @param provider 指定提供商
     * @param nAdType  广告类型 2:Floating; 3:Interstitial; 4:Banner; 5:Native; 7:Reward
     * @return 0: 不可用; 1: 可用; -2: 提供商不存在; -8: 未启用ADModule模块
     */
    public int isAdAvailable(GameActivity activity, GameUserProfile profile, int provider, int nAdType) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        // In the election path, a non-null pick returns 1 straight away. If nothing is picked,
        // result stays at its starting 0. For example, if no provider qualifies for type 7, the
        // answer is 0, not -2.
        int result = 0;
        if (provider > 0) {
            IADProvider adProvider = _PROVIDERS.get(provider);
            if (adProvider == null)
                return -2;
            result = adProvider.isAdAvailable(activity, nAdType);
        } else {
            IADProvider adProvider = ADHelper.electProvider(activity, profile, nAdType, _globalConfig, _PROVIDERS);
            if (adProvider != null)
                return 1;
        }

        return result;
    }

    /**
     * 显示用户协议
     *
     * @param activity 宿主GameActivity
     * @param provider 广告提供商
     * @return -2, 提供商不存在 -8: 未启用ADModule模块; 其他值由提供商返回
     */
    public int showUserProtocol(GameActivity activity, int provider) {
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        // No election happens here. The ID must match a registered provider, so any ID of zero or
        // less returns -2 unless a provider was registered under it.
        ADProvider adProvider = _PROVIDERS.get(provider);
        if (adProvider == null)
            return -2;

        int result = adProvider.showUserProtocol(activity);

        return result;
    }

    /**
     * 检测用户协议的使用情况
     *
     * @param activity 宿主GameActivity
     * @param provider 指定提供商
     * @return null: 未启用ADModule模块或提供商不存在; 其他值由提供商返回
     */
    public String getUserProtocolStatus(GameActivity activity, int provider) {
        if (!_isActive)
            return null;

        if (activity == null)
            return null;

        // A missing provider gives null, the same as the inactive case, so callers cannot tell the
        // two apart.
        ADProvider adProvider = _PROVIDERS.get(provider);
        if (adProvider == null)
            return null;

        return adProvider.getUserProtocolStatus(activity);
    }

    /**
     * Stays null until initAd receives a non-empty global config. It is passed to every election
     * and supplies the counter expiry window.
     */
    private ADConfig _globalConfig = null;

    /**
     * @param activity       宿主GameActivity
     * @param config_params  globalConfig参数
     * @param config_params1 providerConfig参数
     * @return 0: 未知错误; 1: 成功; -8: 未启用ADModule模块
     */
    public int initAd(GameActivity activity, String config_params, String config_params1) {
        // Returns 0 only when the provider array cannot be parsed. In that case the global config
        // may already have been replaced and the splash preference is not written.
        if (!_isActive)
            return -8;

        if (activity == null)
            return -8;

        boolean splashAdEnabled = false;
        try {
            // An empty or null global string keeps the previous _globalConfig rather than clearing
            // it.
            if (!TextUtils.isEmpty(config_params)) {
                _globalConfig = ADConfig.parse(new JSONObject(config_params));

                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "InitAd Global Config : " + _globalConfig.toString());
                }
            }

            JSONArray providerConfigs = new JSONArray(config_params1);
            int length = providerConfigs.length();
            for (int i = 0; i < length; i++) {
                try {
                    // Each entry is matched to a registered provider by the ID it parses to. A bad
                    // entry or an unknown ID is logged and skipped without stopping the rest.
                    ADConfig adConfig = ADConfig.parse(providerConfigs.getJSONObject(i));
                    ADProvider adProvider = _PROVIDERS.get(adConfig.getId());
                    if (adProvider != null) {
                        adProvider.initAd(activity, adConfig);

                        // Becomes true if any configured provider reports splash support.
                        if (adProvider.isSplashEnabled())
                            splashAdEnabled = true;
                    } else {
                        Log.e(TAG, "AD Provider NotFound => " + adConfig.getId());
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "AdConfig Error : " + ex.getMessage(), ex);
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "AdConfig Error : " + ex.getMessage(), ex);
            ex.printStackTrace();
            return 0;
        }


        // When a global config exists, its splash flag fully overrides the providers' answers. A
        // flag of 0 turns splash off even if a provider enabled it.
        if (_globalConfig != null) {
            splashAdEnabled = _globalConfig.getSplashFlag() > 0;
        }

        // Persisted as "1" or "0" so getSplashAdProvider can read it on a later launch.
        Utils.savePreference(activity, "ad", "splashad_enabled", splashAdEnabled ? "1" : "0");

        return 1;
    }

    /**
     * Builds the JSON passed to the game's adCallback. adtype, event and provider are always
     * present; adid and ext appear only when non-empty. For example (4, 3, 12, "", null) yields an
     * object with just adtype 4, event 3 and provider 12.
     */
    private static String buildCallbackParams(int adType, int event, int provider, String adId, String errorMessage) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adtype", adType);
            jsonObject.put("event", event);
            jsonObject.put("provider", provider);

            if (!TextUtils.isEmpty(adId))
                jsonObject.put("adid", adId);

            if (!TextUtils.isEmpty(errorMessage))
                jsonObject.put("ext", errorMessage);
        } catch (JSONException e) {
            Log.e(TAG, "buildCallbackParams Error => " + e.getMessage(), e);
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Shorthand that always triggers the game callback.
     */
    public void onAdEvent(int adType, int event, int provider, String adId, String errorMessage) {
        onAdEvent(true, adType, event, provider, adId, errorMessage);
    }

    /**
     * The counter and trigger time are updated even when triggerCallback is false. Only the game
     * callback and the analytics event depend on the flag, and the report is always sent.
     */
    public void onAdEvent(boolean triggerCallback, int adType, int event, int provider, String adId, String errorMessage) {
        incAdCount(adType, event, provider);
        updateAdTriggerTime(adType, event);

        if (triggerCallback) {
            GameActivity.callGameFunction("adCallback", buildCallbackParams(adType, event, provider, adId, errorMessage));
            // The analytics name is "ad_" plus the event number. The value joins provider and ad
            // ID, so a null ad ID with provider 3 becomes "3_null".
            GameActivity.logEventWithParam("ad_" + event, provider + "_" + adId);
        }

        Reporter.reportAdEvent(adType, event, provider, adId);
    }

    /**
     * Null ad IDs and messages become empty strings, and both are trimmed. Numeric codes are sent
     * as text.
     */
    public void logAdError(int adType, int provider, String adId, int error, int innerError, String message) {
        Map<String, String> content = new HashMap<>();
        content.put("adtype", String.valueOf(adType));
        content.put("provider", String.valueOf(provider));
        content.put("adid", adId == null ? "" : adId.trim());
        content.put("error", String.valueOf(error));
        content.put("code", String.valueOf(innerError));
        content.put("msg", message == null ? "" : message.trim());

        GameActivity.logEventWithParam("ad_error", content);
    }


    // 广告事件触发时间
    private Map<String, Long> adTriggerTimeMap = new HashMap<>();

    /**
     * Returns 0 for a type and event pair that has never fired since the process started. The map
     * lives only in memory and is not persisted.
     */
    long getAdTriggerTime(int adType, int event) {
        String key = adType + "_" + event;
        Long value = adTriggerTimeMap.get(key);
        return value == null ? 0 : value;
    }

    /**
     * Keyed "type_event", for example "7_0", with the wall-clock time in milliseconds.
     */
    private void updateAdTriggerTime(int adType, int event) {
        String key = adType + "_" + event;
        adTriggerTimeMap.put(key, System.currentTimeMillis());
    }

    /**
     * Returns the counter store, first wiping it if its window has expired. The window defaults to
     * 1440 minutes and is replaced by the global config's value when that is positive. On first
     * use the timestamp is 0, so the store is cleared and stamped immediately.
     */
    private SharedPreferences getAdPreferences() {

        int expireMinutes = 1440; // 默认一天(24h*60min)

        if (_globalConfig != null && _globalConfig.getExpireMinutes() > 0) {
            expireMinutes = _globalConfig.getExpireMinutes();
        }

        Context applicationContext = GameApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = applicationContext.getSharedPreferences("enjoy_ad_profile", Context.MODE_PRIVATE);
        long updateTime = preferences.getLong("timestamp", 0);
        long currentTime = System.currentTimeMillis();
        // Uses integer minutes. If the stamp was set 1441 minutes ago, 1441 > 1440 resets the
        // store, while exactly 1440 does not. A clock moved backwards gives a negative interval
        // and never resets.
        long interval_minutes = (currentTime - updateTime) / (1000 * 60);

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "AD Profile Update Interval Minutes => " + interval_minutes + " ? " + expireMinutes);
        }

        if (interval_minutes > expireMinutes) {
            SharedPreferences.Editor editor = preferences.edit();

            // Both edits are queued in order, so the counters are emptied and a fresh timestamp
            // starts the next window. Expiry is only checked when the store is next read.
            editor.clear();
            editor.apply();

            editor.putLong("timestamp", System.currentTimeMillis());
            editor.apply();
        }

        return preferences;
    }

    /**
     * Returns -1 when reading fails, which callers can tell apart from a real count of 0.
     */
    int getAdCount(int adType, int event, int provider) {
        try {
            SharedPreferences preferences = getAdPreferences();
            String key = adType + "_" + event + "_" + provider;
            return preferences.getInt(key, 0);
        } catch (Exception ex) {
            Log.e(TAG, "getAdCount Error => " + ex.getMessage(), ex);
            ex.printStackTrace();
        }

        return -1;
    }

    /**
     * Reads, adds one and writes back under the key "type_event_provider", for example "4_0_12".
     * Returns the new count, or -1 if the store could not be used.
     */
    private int incAdCount(int adType, int event, int provider) {
        int count = -1;
        try {
            SharedPreferences preferences = getAdPreferences();
            SharedPreferences.Editor editor = preferences.edit();

            String key = adType + "_" + event + "_" + provider;
            count = preferences.getInt(key, 0) + 1;

            editor.putInt(key, count);
            editor.apply();
        } catch (Exception ex) {
            Log.e(TAG, "incAdCount Error => " + ex.getMessage(), ex);
            ex.printStackTrace();
        }

        return count;
    }

    public int onUpdate(GameActivity activity) {
        if (!_isActive)
            return -1;

        if (activity == null)
            return -1;

        // Skips the per-frame update while the activity lacks window focus, returning -1 as in the
        // inactive case.
        if (!activity.hasWindowFocus())
            return -1;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            try {
                int key = _PROVIDERS.keyAt(i);
                ADProvider adProvider = _PROVIDERS.get(key);
                adProvider.onUpdate(activity);
            } catch (Exception ex) {
                // 单个提供商的异常不影响其他提供商的更新.
                Log.e(TAG, "ADManager onUpdate Exception => " + ex, ex);
            }
        }

        // Returns 1 even when some providers threw, because their exceptions are caught above.
        return 1;
    }

    public SplashADProvider getSplashAdProvider(FragmentActivity activity) {
        if (!_isActive)
            return null;

        if (activity == null)
            return null;

        // Only a stored "0" blocks splash ads. A missing value, as before the first initAd, still
        // lets the providers be asked.
        if ("0".equals(Utils.readPreference(activity, "ad", "splashad_enabled")))
            return null;

        for (int i = 0; i < _PROVIDERS.size(); i++) {
            int key = _PROVIDERS.keyAt(i);
            ADProvider adProvider = _PROVIDERS.get(key);
            // Returns the first provider, in ascending ID order, that offers a splash provider
            // which also reports itself available.
            SplashADProvider splashADProvider = adProvider.getSplashAdProvider(activity);
            if (splashADProvider != null && splashADProvider.isAdAvailable(activity))
                return splashADProvider;
        }

        return null;
    }
}
