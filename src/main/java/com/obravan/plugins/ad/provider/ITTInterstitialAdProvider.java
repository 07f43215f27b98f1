/*
 * Declares the interface for an interstitial ad source: refresh, readiness check and showing an
 * ad.
 */
package com.obravan.plugins.ad.provider;

public interface ITTInterstitialAdProvider {

    /**
     * 刷新广告
     */
    void onUpdate();

    /**
     * 广告是否准备就绪
     */
    boolean isAdAvailable();

    /**
     * 插屏广告显示
     */
    int showInterstitialAd();

}
