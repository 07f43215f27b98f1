/*
 * Contract that the host drives each ad provider through: an identity, the application and
 * activity lifecycle hooks, setup through initAd, and show, hide and query calls per ad kind. Most
 * calls return an int status. ADProvider's defaults return -1 for each of them except initAd,
 * which returns 1.
 */
package com.obravan.plugins.ad;

import android.content.Context;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

public interface IADProvider {
    /**
     * ADProvider.loadLatestConfig compares this value with the id field of each adconfig entry.
     */
    public int getId();
    public boolean isTestMode();

    public String getAdId(int type);

    public void onApplicationCreate(GameApplication app);
    /**
     * ADProvider keeps this config and reads CONFIG.TEST_MODE from it here.
     */
    public void onApplicationAttachBaseContext(GameApplication app, Context base, JSONObject config);

    public void onActivityCreate(GameActivity activity, Bundle bundle);
    public void onActivityResume(GameActivity activity);
    public void onActivityPause(GameActivity activity);
    public void onActivityStop(GameActivity activity);
    public void onActivityDestroy(GameActivity activity);
    public boolean onActivityBackPressed(GameActivity activity);
    public int onUpdate(GameActivity activity);

    /**
     * ADProvider stores this ADConfig, and its enable checks read it outside test mode, so this
     * call must come before them.
     */
    public int initAd(GameActivity activity, ADConfig config);

    public int showInterstitialAd(GameActivity activity);
    public int hideInterstitialAd(GameActivity activity);

    public int showBannerAd(GameActivity activity, int align, int gapH, int gapV, int width, int height, int refreshInterval, int animate);
    public int closeBannerAd(GameActivity activity, int id);

    public int showNativeAd(GameActivity activity, int align, int gapH, int gapV, int width, int height, int refreshInterval, int animate);
    public int closeNativeAd(GameActivity activity, int id);

    public int showRewardAd(GameActivity activity);
    public int hideRewardAd(GameActivity activity);

    public int isAdAvailable(GameActivity activity, int adType);
    public int isAdVisible(GameActivity activity, int adType, int id);

    public int showUserProtocol(GameActivity activity);

    public int showFloatingAd(GameActivity activity);
    public int hideFloatingAd(GameActivity activity);

    public String getBannerAdSize(GameActivity activity);
    public String getNativeAdSize(GameActivity activity);

	public String getUserProtocolStatus(GameActivity activity);
}
