/*
 * Keeps one rewarded video ad loaded from the ad SDK and shows it full screen on request. loadAd
 * posts a request to the main looper; onRewardVideoAdLoad stores the result, while a failure goes
 * to retryLoadAd, which allows three retries per five-minute window. showRewardAd hands the stored
 * ad to the SDK and drops it, and onAdClose schedules the next load. Show, complete, click,
 * reward, skip and close callbacks are forwarded to ADManager as events, and failures as logged
 * errors.
 */
package com.obravan.plugins.ad.provider;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.plugins.ad.ADManager;
import com.obravan.sdk.common.utils.BaseUtils;

public class TTRewardAdProvider implements
        TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    private static final String TAG = "ENJOY_AD";           //  头条广告TAG
    /**
     * retryLoadAd allows three retries inside the reset window, then reports an event and stops.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private static final long FAIL_COUNT_RESET_INTERVAL = 5 * 60 * 1000;  //  5分钟之后失败计数从头开始。

    private final GameActivity _activity;
    private final int      _reloadInterval;           //  广告重试时间间隔
    private final int      _adWidthDesign;            //  设计的广告宽度
    private final int      _adHeightDesign;           //  设计的广告高度
    private final int      _adWidth;                  //  实际广告宽度 (pixels)
    private final int      _adHeight;                 //  实际广告高度 (pixels)
    private final int      _adWidthDP;                //  实际广告宽度 (dp, 用于AD调用)
    private final int      _adHeightDP;               //  实际广告高度 (dp, 用于AD调用)

    private int      failCount = 0;              //  失败计数
    /**
     * Updated whenever a request is dispatched; onUpdate reloads once the gap exceeds
     * TTAdProvider.AD_EXPIRE_MS.
     */
    private long     adLoadTimestamp = System.currentTimeMillis();
    private boolean  isLoading = false;          //  是否正在加载广告
    private long     failTimestamp = 0;          //  最后一次失败时间

    /**
     * Slot id sent with every request and every ADManager report.
     */
    private String _adId;
    private final TTAdNative mAdNative;
    /**
     * Non-null only between a successful load and the next showing, reload or retry.
     */
    private TTRewardVideoAd mRewardVideoAd;

    /**
     * 构造函数，初始化广告信息
     * @param adId             广告ID
     * @param reloadInterval   广告重试时间间隔
     * @param adWidthDesign    广告宽度
     * @param adHeightDesign   广告高度
     */
    TTRewardAdProvider(GameActivity activity, String adId, int reloadInterval, int adWidthDesign, int adHeightDesign) {
        _activity = activity;
        _adId = adId;
        // Non-positive intervals fall back to 5000 ms, the delay after a close before the next
        // load.
        _reloadInterval = reloadInterval > 0 ? reloadInterval : 5000;
        _adWidthDesign = adWidthDesign;
        _adHeightDesign = adHeightDesign;

        Point pScreen = BaseUtils.getScreenSize(activity);
        // Pixel size is the design size times screen height over 750; e.g. a 1500 px tall screen
        // gives ratio 2, so a design width of 640 becomes 1280 px.
        float ratio = pScreen.y / 750f;

        _adWidth = (int)Math.ceil(_adWidthDesign * ratio);   // 增加误差，显示大小会扩展一个像素
        _adHeight = (int)Math.ceil(_adHeightDesign * ratio); // 增加误差，显示大小会扩展一个像素
        _adWidthDP = BaseUtils.pxToDp(activity, _adWidth);
        _adHeightDP = BaseUtils.pxToDp(activity, _adHeight);

        mAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The first load starts 100 ms after construction.
        loadAd(100);
    }

    /**
     * 定时调用，若AD加载已超时，主动加载新的AD
     */
    void onUpdate() {
        // If a request is already pending, loadAd ignores the call, so repeated expiry checks do
        // not stack requests.
        long elapsed = System.currentTimeMillis() - adLoadTimestamp;
        if (elapsed > TTAdProvider.AD_EXPIRE_MS) {
            Log.w(TAG, "TT RewardAd Expired => " + (elapsed / 1000) + " > " + (TTAdProvider.AD_EXPIRE_MS / 1000));
            loadAd(100);
        }
    }

    /**
     * 加载一个广告
     * @param delayMills 延时，毫秒为单位
     */
    private void loadAd(int delayMills) {
        if (isLoading) {
            Log.w(TAG, "TT RewardAd is in Loading");
            return;
        }

        isLoading = true;
        // The stored ad is dropped as soon as a load is scheduled, so isAdAvailable is false
        // during the delay.
        mRewardVideoAd = null;     // 释放广告对象
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "TT RewardAd Loading Ad => " + _adId);

                if (App.IS_DEBUG_MODE) {
                    Log.i(TAG, "TT RewardAd Size => design : ( " + TTRewardAdProvider.this._adWidthDesign  + ", " + TTRewardAdProvider.this._adHeightDesign +
                            " ) display : ( " + TTRewardAdProvider.this._adWidth  + ", " + TTRewardAdProvider.this._adHeight +
                            " ) DP : ( " + TTRewardAdProvider.this._adWidthDP  + ", " + TTRewardAdProvider.this._adHeightDP + " )");
                }

                try {
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(_adId)
                            .setExpressViewAcceptedSize(_adWidthDP, _adHeightDP)
                            .build();

                    mAdNative.loadRewardVideoAd(adSlot, TTRewardAdProvider.this);
                    // Set only when the request call does not throw; an exception goes to the
                    // capped retry with a 5 s delay.
                    adLoadTimestamp = System.currentTimeMillis();
                }
                catch (Exception e) {
                    Log.e(TAG, "TT RewardAd loadRewardVideoAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(5000);      //  重试
                }
            }
        }, delayMills);
    }

    /**
     * 重试加载新的广告
     * @param delayMills 延时，毫秒为单位
     */
    private void retryLoadAd(int delayMills) {
        // isLoading is cleared first so the loadAd below passes its guard.
        isLoading = false;
        mRewardVideoAd = null;     // 释放广告对象

        long now = System.currentTimeMillis();
        // A failure more than five minutes after the last one starts a new count; with
        // failTimestamp still 0 the first failure always does.
        if (now - failTimestamp > FAIL_COUNT_RESET_INTERVAL) {
            failCount = 0;   //  失败计数重置
        }

        // Counts 1 to 3 schedule another load; a fourth failure inside the window only reports an
        // event, and nothing reloads until onUpdate or showRewardAd calls loadAd.
        if (failCount < MAX_RETRY_COUNT) {
            failCount += 1;

            failTimestamp = System.currentTimeMillis();  //  失败的最后时间
            loadAd(delayMills);
        }
        else {
            ADManager.getInstance().onAdEvent(7, 1,
                    11, _adId, null);
        }
    }

    /**
     * 显示视频广告
     * @return 返回是否成功
     */
    int showRewardAd() {
        // With no ad ready the user sees a toast, a load is requested and 0 is returned.
        if (!isAdAvailable()) {
            Log.e(TAG, "TT RewardAd is not ready.");
            App.showToast("奖励视频加载失败，请稍后再试...", true);
            loadAd(100);   // 立刻重新加载视频广告
            return 0;
        }

        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "TT RewardAd showRewardVideoAd.");
                try {
                    // No reload is requested here after a successful call; onAdClose does that. An
                    // exception goes to the capped retry with a 1 s delay.
                    mRewardVideoAd.showRewardVideoAd(_activity);
                }
                catch (Exception e) {
                    Log.e(TAG, "TT RewardAd showRewardVideoAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(1000);
                }
                finally {
                    // The ad is dropped whether or not showing succeeded, so it cannot be handed
                    // to the SDK again once this has run.
                    mRewardVideoAd = null;
                }
            }
        });

        // 1 means the showing was posted to the UI thread, not that it succeeded.
        return 1;
    }

    /**
     * 广告加载失败回调
     * @param code         广告错误代码
     * @param errorMessage 错误信息
     */
    @Override
    public void onError(int code, String errorMessage) {
        Log.e(TAG, "TT RewardAd onError => " + code + " : " + errorMessage);
        // The retry is scheduled before the SDK code and message are logged through ADManager.
        retryLoadAd(5000);
        ADManager.getInstance().logAdError(7,
                11, _adId, 1, code, errorMessage);
    }

    /**
     * 广告加载成功回调
     * @param ad ad
     */
    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.d(TAG, "TT RewardAd onRewardVideoAdLoad.");
        isLoading = false;
        // A null ad counts as a failure and goes through the capped retry.
        if (ad == null) {
            Log.w(TAG, "TT onRewardVideoAdLoad No Ad");
            retryLoadAd(5000);
            return;
        }

        // A successful load restarts the retry budget.
        failCount = 0;     //  成功失败计数重置
        mRewardVideoAd = ad;

        // This object then receives the show, close, reward and video callbacks that follow.
        ad.setRewardAdInteractionListener(this);
        ADManager.getInstance().onAdEvent(7,
                2, 11, _adId, null);
    }

    /**
     * 广告素材缓存到本地的时候
     */
    @Override
    public void onRewardVideoCached() {
        Log.d(TAG, "TT RewardAd onRewardVideoCached.");
    }

    /**
     * 视频广告的展示回调
     */
    @Override
    public void onAdShow() {
        Log.d(TAG, "TT RewardAd onAdShow.");
        ADManager.getInstance().onAdEvent(7,
                3, 11, _adId, null);
    }

    /**
     * 视频广告播放完成的回调
     */
    @Override
    public void onVideoComplete() {
        Log.d(TAG, "TT RewardAd onVideoComplete.");
        ADManager.getInstance().onAdEvent(7,
                7, 11, _adId, null);
    }

    /**
     * 视频广告转化回调
     */
    @Override
    public void onAdVideoBarClick() {
        Log.d(TAG, "TT RewardAd onAdVideoBarClick.");
        ADManager.getInstance().onAdEvent(7,
                4, 11, _adId, null);
    }

    /**
     * 视频广告关闭回调
     */
    @Override
    public void onAdClose() {
        Log.d(TAG, "TT RewardAd onAdClose.");
        // The next ad is requested after _reloadInterval; showRewardAd has already dropped the one
        // just shown.
        loadAd(_reloadInterval);
        ADManager.getInstance().onAdEvent(7,
                5, 11, _adId, null);
    }

    /**
     * 视频广告的验证回调
     */
    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        Log.d(TAG, "TT RewardAd onRewardVerify => " + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errCode:" + errorCode + " errMsg:" + errorMsg);
        // Only a verified reward is reported as an event; a failed verification is logged as an
        // error with the SDK's code and message.
        if (rewardVerify) {
            ADManager.getInstance().onAdEvent(7,
                    6, 11, _adId, null);
        }
        else {
            ADManager.getInstance().logAdError(7,
                    11, _adId, 4, errorCode, errorMsg);
        }
    }

    /**
     * 用户在观看视频广告时，点击了跳过按钮时
     */
    @Override
    public void onSkippedVideo() {
        Log.d(TAG, "TT RewardAd onSkippedVideo.");
        ADManager.getInstance().onAdEvent(7,
                8, 11, _adId, null);
    }

    /**
     * 视频广告在播放过程中出现错误时
     */
    @Override
    public void onVideoError() {
        Log.d(TAG, "TT RewardAd onVideoError.");
        // The callback carries no error detail, so a fixed code with no message is logged.
        ADManager.getInstance().logAdError(7,
                11, _adId, 3,
                66602, null);
    }

    /**
     * Ad是否可用
     * @return true 可用，false 不可用
     */
    boolean isAdAvailable() {
        return (mRewardVideoAd != null);
    }
}
