/*
 * Keeps at most one interstitial express ad loaded for one ad slot and shows it on request. loadAd
 * posts a delayed request to the main thread, and the SDK answers through onNativeExpressAdLoad or
 * onError. showInterstitialAd only renders the ad; onRenderSuccess then displays it, and dismissal
 * schedules the next load. The isLoading flag and the failCount/failTimestamp pair are shared by
 * these callbacks, so one request is in flight at a time and failed loads are retried only a
 * bounded number of times.
 */
package com.obravan.plugins.ad.provider;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.plugins.ad.ADManager;
import com.obravan.sdk.common.utils.BaseUtils;

import java.util.List;

public class TTInterstitialAdProvider implements ITTInterstitialAdProvider, TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener {
    /**
     * Retries allowed within one failure window; once failCount reaches this, retryLoadAd reports
     * the failure and stops reloading.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * 300 * 1000 ms is five minutes; a failure that comes longer than this after the last retry
     * starts the count again from zero.
     */
    private static final long FAIL_COUNT_RESET_INTERVAL = 300 * 1000;
    private static final String TAG = "ENJOY_AD";

    private final GameActivity _activity;
    private final String _adId;
    /**
     * Delay in milliseconds before reloading after the user dismisses an ad.
     */
    private final int _reloadInterval;
    private final int _adWidthDesign;
    private final int _adHeightDesign;
    /**
     * Pixel size derived from the design size; see the scale step in the constructor.
     */
    private final int _adWidth;
    private final int _adHeight;
    private final int _adWidthDP;
    private final int _adHeightDP;

    private final TTAdNative mAdNative;
    private TTNativeExpressAd mTTAd;
    /**
     * Time the last request was sent, not the time an ad arrived; onUpdate measures expiry from
     * it.
     */
    private long adLoadTimestamp = System.currentTimeMillis();

    private int failCount = 0;
    /**
     * Set by loadAd and cleared by a load result or retryLoadAd; while set, further loadAd calls
     * are ignored.
     */
    private boolean isLoading = false;
    private long failTimestamp = 0;

    // ------------------- init ---------------

    TTInterstitialAdProvider(GameActivity activity, String adId, int reloadInterval, int w, int h){

        this._activity = activity;
        this._adId = adId;
        // A non-positive interval falls back to 5000 ms.
        this._reloadInterval = reloadInterval > 0 ? reloadInterval : 5000;

        this._adWidthDesign = w;
        this._adHeightDesign = h;

        android.graphics.Point screenSize = BaseUtils.getScreenSize(activity);
        // Design sizes assume a screen 750 units tall, e.g. a 1500 px tall screen gives scale 2.0,
        // so a 600x400 design becomes 1200x800 px before conversion to dp.
        float _adScale = (float) screenSize.y / 750.0f;
        this._adWidth = (int) Math.ceil(_adWidthDesign * _adScale);
        this._adHeight = (int) Math.ceil(_adHeightDesign * _adScale);

        this._adWidthDP = BaseUtils.pxToDp(activity, this._adWidth);
        this._adHeightDP = BaseUtils.pxToDp(activity, this._adHeight);

        this.mAdNative = TTAdSdk.getAdManager().createAdNative(activity);

        // Starts the first load almost at once, so an ad can be ready before the first show
        // request.
        this.loadAd(100);
    }

    @Override
    public void onUpdate() {
        // When the ad is older than the shared expiry limit, it is dropped and a new one is
        // requested; if a load is already running, loadAd just logs and returns.
        long duration = System.currentTimeMillis() - adLoadTimestamp;
        if ( duration > TTAdProvider.AD_EXPIRE_MS) {
            Log.w(TAG, "TT InterstitialAd Expired => " + duration / 1000 + " > " + TTAdProvider.AD_EXPIRE_MS / 1000);
            loadAd(100);
            return;
        }
    }

    private void loadAd(int delay){
        // Prevents overlapping requests, which would each deliver an ad and replace mTTAd.
        if(isLoading) {
            Log.w(TAG, "TT InterstitialAd is in Loading");
            return;
        }

        isLoading = true;
        final TTInterstitialAdProvider myAdProvider = this;
        // The current ad is released before the delay, so isAdAvailable reports false while the
        // new ad is loading.
        this.destroyAd();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "TT InterstitialAd Loading Ad => " + _adId);
                if(App.IS_DEBUG_MODE){
                    Log.i(TAG, "TT InterstitialAd Size => design : ( " + _adWidthDesign + ", " + _adHeightDesign + " ) display : ( " + _adWidth + ", " + _adHeight + " ) DP : ( " + _adWidthDP + ", " + _adHeightDP + " )");
                }

                try {
                    // Only the express width is given in dp; the height of 0 leaves the height to
                    // the SDK, while the image size uses the raw design values.
                    AdSlot adSlot =
                        new AdSlot.Builder()
                            .setCodeId(_adId)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(_adWidthDP, 0f) // 根据广告平台规则，结合实际情况进行传参
                            .setImageAcceptedSize(_adWidthDesign, _adHeightDesign)
                            .build();

                    mAdNative.loadInteractionExpressAd(adSlot, myAdProvider);
                    // Recorded only after the request is sent without throwing, so a failed
                    // request does not restart the expiry timer.
                    adLoadTimestamp = System.currentTimeMillis();
                } catch (Exception e) {
                    Log.e(TAG, "TT InterstitialAd loadInteractionExpressAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    // A synchronous failure goes through the same bounded retry path as an SDK
                    // error, with a 3 s delay.
                    retryLoadAd(3000);
                }
            }
        }, delay);
    }

    private void retryLoadAd(int delay){
        // Must be cleared first, or the loadAd call below would be ignored by its isLoading guard.
        isLoading = false;
        this.destroyAd();

        // For example, with five retries in quick succession failCount is 5, and the next failure
        // reports an error instead of reloading; after five quiet minutes the count restarts.
        if(System.currentTimeMillis() - failTimestamp > FAIL_COUNT_RESET_INTERVAL) {
            // 重置错误计数器
            failCount = 0;
        }

        if (failCount < MAX_RETRY_COUNT) {
            // 加载失败，重试
            failCount++;
            failTimestamp = System.currentTimeMillis();
            loadAd(delay);
        } else {
            // 连续多次加载失败，不再重试
            ADManager.getInstance().onAdEvent(3, 1, 11, _adId, null);
        }
    }

    private void destroyAd() {
        TTNativeExpressAd tmpAd = this.mTTAd;
        if(tmpAd == null) return;

        // The field is cleared at once on the calling thread, while the captured reference is
        // destroyed later on the UI thread.
        this.mTTAd = null;

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tmpAd.destroy();
                } catch (Exception e) {
                    Log.e(TAG, "TT InterstitialAd destroy error => " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int showInterstitialAd() {
        // Returns 0 when nothing is loaded and starts a load, so a later call can succeed.
        if(! this.isAdAvailable()){
            Log.w(TAG, "TT InterstitialAd is not ready.");
            this.loadAd(100);
            return 0;
        }

        // Rendering runs on the UI thread; the ad is displayed only after onRenderSuccess, so the
        // 1 returned below means showing has started, not that it finished.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "TT InterstitialAd showInterstitialAd.");
                try {
                    mTTAd.render();  // 调用render开始渲染广告
                } catch (Exception e) {
                    Log.e(TAG, "TT InterstitialAd showInterstitialAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(1000);
                }
            }
        });
        return 1;
    }


    // --------------------- TTAdNative.NativeExpressAdListener event ---------------------------

    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "TT InterstitialAd onError => " + code + " : " + message);
        // Reloads after 5 s under the retry limit, then reports the error.
        this.retryLoadAd(5000);
        ADManager.getInstance().logAdError(3, 11, _adId, 1, code, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.d(TAG, "TT InterstitialAd onNativeExpressAdLoad");
        // Cleared before the empty check so that the retry below is not blocked by the guard in
        // loadAd.
        this.isLoading = false;

        if(ads == null || ads.size() < 1) {
            Log.w(TAG, "TT InterstitialAd No Ad");
            this.retryLoadAd(5000);
            return;
        }
        // A successful load ends the failure streak, so a later failure gets the full number of
        // retries.
        failCount = 0;

        // Releases any ad still held before the new one replaces it.
        this.destroyAd();

        // The slot asks for a single ad, so only the first entry is used.
        mTTAd = ads.get(0);
        mTTAd.setExpressInteractionListener(this);

        //设置视频广告各种状态的监听器
        mTTAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                Log.d(TAG, "TT InterstitialAd onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                Log.e(TAG, "TT InterstitialAd onVideoError => " + errorCode + " : " + extraCode);
                ADManager.getInstance().logAdError(3, 11, _adId, 3, errorCode, String.valueOf(extraCode));
            }

            @Override
            public void onVideoAdStartPlay() {
                Log.d(TAG, "TT InterstitialAd onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused() {
                Log.d(TAG, "TT InterstitialAd onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay() {
                Log.d(TAG, "TT InterstitialAd onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if(App.IS_DEBUG_MODE) Log.d(TAG, "TT InterstitialAd onProgressUpdate => " + current + " / " + duration);
            }

            @Override
            public void onVideoAdComplete() {
                Log.d(TAG, "TT InterstitialAd onVideoAdComplete");
                ADManager.getInstance().onAdEvent(3, 7, 11, _adId, null);
            }

            @Override
            public void onClickRetry() {
                Log.d(TAG, "TT InterstitialAd onClickRetry");
            }
        });

        // The load is reported only after both listeners are attached, so events from the new ad
        // reach this provider.
        ADManager.getInstance().onAdEvent(3, 2, 11, _adId, null);
    }

    // ---------------- TTNativeExpressAd.AdInteractionListener event -----------------------------------

    @Override
    public void onAdShow(View view, int type) {
        Log.d(TAG, "TT InterstitialAd onAdShow => " + type);
        ADManager.getInstance().onAdEvent(3, 3, 11, _adId, null);
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d(TAG, "TT InterstitialAd onAdClicked => " + type);
        ADManager.getInstance().onAdEvent(3, 4, 11, _adId, null);
    }

    @Override
    public void onAdDismiss() {
        Log.d(TAG, "TT InterstitialAd onAdDismiss");
        // Dismissal frees the slot, and the next ad is fetched after the configured interval.
        this.loadAd(this._reloadInterval);
        ADManager.getInstance().onAdEvent(3, 5, 11, _adId, null);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.e(TAG, "TT InterstitialAd onRenderFail => " + code + " : " + msg);
        // Requests a new ad after 5 s; this path does not go through retryLoadAd, so it is not
        // counted against failCount.
        this.loadAd(5000);
        ADManager.getInstance().onAdEvent(3, 1, 11, _adId, null);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        Log.d(TAG, "TT InterstitialAd onRenderSuccess => " + width + " : " + height);

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "TT InterstitialAd show => " + _adId);

                    // Displays the rendered ad over the activity; a failure here is reported, but
                    // no reload is started.
                    mTTAd.showInteractionExpressAd(_activity);
                } catch (Exception e) {
                    Log.e(TAG, "TT InterstitialAd show exception => " + e.getMessage() );
                    e.printStackTrace();
                    ADManager.getInstance().onAdEvent(3, 1, 11, _adId, null);
                }
            }
        });
    }

    @Override
    public boolean isAdAvailable() {
        // Checks only that an ad is held, not its age; onUpdate takes care of expiry.
        return mTTAd != null;
    }
}
