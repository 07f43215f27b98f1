/*
 * Loads, renders and places one express-format native ad from the TT ad SDK on top of the game's
 * frame layout, reporting each stage to ADManager. Loading goes through loadAd, which posts a
 * delayed request on the main looper; the SDK answers with onNativeExpressAdLoad or onError, and
 * failures go through retryLoadAd, which caps retries over a time window. showNativeAd saves the
 * placement and starts render(); onRenderSuccess then builds an overlay container from that saved
 * placement and inserts the rendered view. Closing, render failure and expiry (onUpdate) all clear
 * the overlay and queue a fresh load, so at most one ad object is held at a time.
 */
package com.obravan.plugins.ad.provider;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.ad.tt.R;
import com.obravan.sdk.common.utils.BaseUtils;

import java.util.List;

/**
 * Serves as both the load listener and the interaction listener for the ad object it holds.
 */
public class TTNativeAdProvider implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {

    private final static String TAG = "ENJOY_AD";

    /**
     * Current loaded ad; null means nothing is ready, which is exactly what isAdAvailable reports.
     */
    private TTNativeExpressAd mTTAd;

    private final GameActivity _activity;
    private final String _adId;
    private final TTAdNative mAdNative;
    /**
     * Starts at construction time, then is reset each time a load request is issued; onUpdate
     * measures expiry from it.
     */
    private long adLoadTimestamp = System.currentTimeMillis();

    /**
     * Design sizes are in the 750-high design space, the plain width/height in screen pixels, and
     * the DP pair in density-independent units for the SDK.
     */
    private final int _reloadInterval, _adWidthDesign, _adHeightDesign, _adWidth, _adHeight, _adWidthDP, _adHeightDP;
    private final float _scale;

    /**
     * Full-screen overlay created lazily by getAdLayout and reused for every show; GONE whenever
     * no ad is displayed.
     */
    private RelativeLayout _adLayout = null;

    /**
     * Placement saved by showNativeAd so the asynchronous onRenderSuccess callback can build the
     * container later.
     */
    private int mAlign, mX, mY, mWidth, mHeight, mTag, mMode;

    TTNativeAdProvider(GameActivity activity, String adId, int reloadInterval, int adWidthDesign, int adHeightDesign){
        _activity = activity;
        _adId = adId;
        // A non-positive interval would reload immediately after every close, so it falls back to
        // 1000 ms.
        _reloadInterval = reloadInterval <= 0 ? 1000 : reloadInterval;
        _adWidthDesign = adWidthDesign;
        _adHeightDesign = adHeightDesign;

        // design sizes are based on a screen height of 750
        _scale = BaseUtils.getScreenSize(activity).y / 750f;
        // ceil rounds up, e.g. a 1500 px screen gives scale 2, and a 300x150 design becomes
        // 600x300 px; with scale 1.47, 300 gives ceil(441.0) = 441.
        _adWidth = (int)Math.ceil(_adWidthDesign * _scale);
        _adHeight = (int)Math.ceil(_adHeightDesign * _scale);
        _adWidthDP = BaseUtils.pxToDp(activity, _adWidth);
        _adHeightDP = BaseUtils.pxToDp(activity, _adHeight);

        mAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // First load starts right away (100 ms) so an ad can be ready before the first
        // showNativeAd.
        loadAd(100);
    }

    /**
     * Expected to be called periodically; if a load is still running, loadAd just logs and
     * returns, so repeated calls do not stack requests.
     */
    void onUpdate(){
        long diff = (System.currentTimeMillis() - adLoadTimestamp);
        if (diff > TTAdProvider.AD_EXPIRE_MS){
            Log.w(TAG, "TT NativeAd Expired => " + diff / 1000 + " > " + TTAdProvider.AD_EXPIRE_MS / 1000);
            loadAd(100);
        }
    }

    @Override
    public void onError(int code, String message) {
        Log.d(TAG, "TT NativeAd onError => " + code + " : " + message);
        // Clears the overlay on the UI thread, since this callback may arrive on another thread.
        clearAdLayout(true);

        retryLoadAd(5000);
        ADManager.getInstance().logAdError(5, 11, _adId, 1, code, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.d(TAG, "TT NativeAd onNativeExpressAdLoad");
        // Must be cleared before any retry, or loadAd would refuse to start.
        isLoading = false;

        if (ads == null || ads.size() < 1){
            Log.w(TAG, "TT NativeAd No Ad");

            retryLoadAd(5000);
            return;
        }

        // A successful load resets the retry budget used by retryLoadAd.
        failCount = 0;
        // Releases any previous ad before replacing it, so only one ad object is alive.
        destroyAd();
        mTTAd = ads.get(0);
        // Without this listener, render() would never report back through onRenderSuccess or
        // onRenderFail.
        mTTAd.setExpressInteractionListener(this);
        mTTAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                Log.d(TAG, "TT NativeAd onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                Log.e(TAG, "TT NativeAd onVideoError => " + errorCode + " : " + extraCode);
                ADManager.getInstance().logAdError(5, 11, _adId, 3, errorCode, String.valueOf(extraCode));
            }

            @Override
            public void onVideoAdStartPlay() {
                Log.d(TAG, "TT NativeAd onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused() {
                Log.d(TAG, "TT NativeAd onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay() {
                Log.d(TAG, "TT NativeAd onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (App.IS_DEBUG_MODE){
                    Log.d(TAG, "TT NativeAd onProgressUpdate => " + current + " / " + duration);
                }
            }

            @Override
            public void onVideoAdComplete() {
                Log.d(TAG, "TT NativeAd onVideoAdComplete");
                ADManager.getInstance().onAdEvent(5, 7, 11, _adId, null);
            }

            @Override
            public void onClickRetry() {
                Log.d(TAG, "TT NativeAd onClickRetry");
            }
        });

        ADManager.getInstance().onAdEvent(5, 2, 11, _adId, null);
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d(TAG, "TT NativeAd onAdShow => " + type);
        ADManager.getInstance().onAdEvent(5, 3, 11, _adId, null);
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d(TAG, "TT NativeAd onAdClicked => " + type);
        ADManager.getInstance().onAdEvent(5, 4, 11, _adId, null);
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        Log.e(TAG, "TT NativeAd onRenderFail => " + code + " : " + msg);
        ADManager.getInstance().onAdEvent(5, 1, 11, _adId, null);
        // Hides whatever is shown and schedules a reload after the reload interval.
        closeNativeAd();
    }

    @Override
    public void onRenderSuccess(final View view, float width, float height) {
        Log.d(TAG, "TT NativeAd onRenderSuccess => " + width + " : " + height);
        // The view must be attached on the UI thread; the placement fields read here are the ones
        // last stored by showNativeAd.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (App.IS_DEBUG_MODE) Log.d(TAG, "TT NativeAd show => " + _adId + " : " + mMode + ", " + mAlign + ", " + mX + ", " + mY + ", " + mWidth + ", " + mHeight);
                try {
                    // Despite the variable name, this is the inner container inflated from the
                    // layout, already added to the overlay.
                    RelativeLayout banner = getAdContainer(mMode, mAlign, mX, mY, mWidth, mHeight, mTag);
                    banner.addView(view);
                } catch (Exception exception) {
                    Log.e(TAG, "TT NativeAd show exception => " + exception.getMessage());
                    exception.printStackTrace();
                    ADManager.getInstance().onAdEvent(5, 1, 11, _adId, null);
                    // If building the container fails, the ad is treated as failed and a new one
                    // is loaded.
                    closeNativeAd();
                }
            }
        });
    }

    /**
     * Guard set by loadAd and cleared only when a load result arrives or retryLoadAd runs, keeping
     * one request in flight.
     */
    private boolean isLoading = false;
    private int failCount = 0;
    private long failTimestamp = 0;
    private final static int MAX_RETRY_COUNT = 3;
    /**
     * Failures more than five minutes apart start a fresh retry budget.
     */
    private final static long FAIL_COUNT_RESET_INTERVAL = 5 * 60 * 1000L;

    /**
     * Drops the current ad, then posts the request to the main looper after delay ms; the result
     * arrives through this class's listener methods.
     */
    private void loadAd(int delay){
        if (isLoading){
            Log.w(TAG, "TT NativeAd is in Loading");
            return;
        }
        isLoading = true;
        destroyAd();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "TT NativeAd Loading Ad => " + _adId);
                if (App.IS_DEBUG_MODE) Log.i(TAG, "TT NativeAd Size => design : ( " + _adWidthDesign + ", " + _adHeightDesign + " ) display : ( " + _adWidth + ", " + _adHeight + " ) DP : ( " + _adWidthDP + ", " + _adHeightDP + " )");
                try {
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(_adId)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(_adWidthDP, _adHeightDP)
                            .setImageAcceptedSize(_adWidthDesign, _adHeightDesign)
                            .build();
                    mAdNative.loadNativeExpressAd(adSlot, TTNativeAdProvider.this);
                    // Stamped only once the request call returns without throwing, so a throwing
                    // call leaves the previous timestamp.
                    adLoadTimestamp = System.currentTimeMillis();
                }
                catch (Exception e){
                    Log.e(TAG, "TT NativeAd loadNativeExpressAd Error => " + e.getMessage(), e);
                    e.printStackTrace();

                    // The retry budget is shared with onError and empty-result retries.
                    retryLoadAd(3000);
                }
            }
        }, delay);
    }

    /**
     * With failures at 0 s, 10 s and 20 s, failCount goes 1, 2, 3 and each schedules a reload; a
     * fourth failure within five minutes of the last reports a failure event instead of loading;
     * after five quiet minutes the count restarts at 0.
     */
    private void retryLoadAd(int delay){
        isLoading = false;

        destroyAd();
        if (System.currentTimeMillis() - failTimestamp > FAIL_COUNT_RESET_INTERVAL){
            failCount = 0;
        }
        if (failCount < MAX_RETRY_COUNT){
            failCount ++;
            failTimestamp = System.currentTimeMillis();
            loadAd(delay);
        }
        else {
            ADManager.getInstance().onAdEvent(5, 1, 11, _adId, null);
        }
    }

    /**
     * Clears the field first so isAdAvailable turns false at once; the local copy keeps the right
     * object for destruction on the UI thread even if mTTAd is reassigned meanwhile.
     */
    private void destroyAd(){
        final TTNativeExpressAd tmpAd = mTTAd;
        if (tmpAd == null) return;
        mTTAd = null;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tmpAd.destroy();
                }
                catch (Exception e){
                    Log.e(TAG, "TT NativeAd destroy error => " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns 0 and starts a load if nothing is ready; otherwise returns 1 once rendering is
     * scheduled, before the outcome is known.
     */
    int showNativeAd(int mode, int align, int x, int y, int width, int height, int adTag) {
        if (!isAdAvailable()) {
            Log.w(TAG, "TT NativeAd is not ready.");
            loadAd(100);
            return 0;
        }
        mMode = mode;
        mAlign = align;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mTag = adTag;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "TT NativeAd render.");
                try {
                    // The outcome arrives via onRenderSuccess or onRenderFail.
                    mTTAd.render();
                }
                catch (Exception e){
                    Log.e(TAG, "TT NativeAd render Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(1000);
                }
            }
        });
        return 1;
    }

    /**
     * The close event is reported only if the overlay was visible, so repeated closes send a
     * single event; a reload is queued every time.
     */
    int closeNativeAd() {
        Log.d(TAG, "TT NativeAd closeNativeAd.");
        if (clearAdLayout(true)){
            ADManager.getInstance().onAdEvent(5, 5, 11, _adId, null);
        }
        loadAd(_reloadInterval);
        return 1;
    }

    /**
     * Runs on the UI thread, so the overlay is cleared synchronously before being rebuilt.
     * Positions are bottom margins, so y grows upward from the screen bottom.
     */
    private RelativeLayout getAdContainer(int adType, int align, int x, int y, int width, int height, int adTag){
        clearAdLayout(false);
        RelativeLayout adLayout = getAdLayout(_activity);
        adLayout.removeAllViews();

        adLayout.setTag(adTag);
        RelativeLayout adContainer = (RelativeLayout)_activity.getLayoutInflater().inflate(R.layout.enjoy_tt_native_ad_layout, adLayout, false);
        adContainer.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(width, height);
        adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // align picks which point of the ad is placed at (x, y); margins count from the bottom-left corner
        switch (align) {
            case 1:
                x = x - width / 2;
                y = y - height / 2;
                break;
            case 2:
                y = y - height;
                break;
            case 3:
                x = x - width / 2;
                y = y - height;
                break;
            case 4:
                x = x - width;
                y = y - height;
                break;
            case 5:
                y = y - height / 2;
                break;
            case 6:
                x = x - width;
                y = y - height / 2;
                break;
            case 8:
                x = x - width;
                break;
            case 9:
                x = x - width / 2;
                break;
            default:
                break;
        }

        adLayoutParams.setMargins(x, 0, 0, y);
        adContainer.setLayoutParams(adLayoutParams);

        adLayout.addView(adContainer);

        ImageView aidView = new ImageView(_activity);
        aidView.setImageResource(R.drawable.enjoy_tt_ad_flag);
        // The ad flag shares the ad's margins, so it sits at the ad's bottom-left corner, sized by
        // the same screen scale.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (70 * _scale), (int) (25 * _scale));
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params2.setMargins(x, 0, 0, y);
        aidView.setLayoutParams(params2);
        aidView.setScaleType(ImageView.ScaleType.FIT_XY);
        adLayout.addView(aidView);

        // mode 1 shows the click hint, 2 the close button, 3 both
        if (adType == 1 || adType == 3){
            ImageView clickView = new ImageView(_activity);
            clickView.setImageResource(R.drawable.enjoy_tt_click_hint);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (120 * _scale), (int) (60 * _scale));
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Puts the hint near the ad's bottom-right corner, inset 15 design units from the
            // right edge and 20 up from the bottom.
            params3.setMargins(x + width - (int) (135 * _scale), 0, 0, (int) (20 * _scale) + y);
            clickView.setLayoutParams(params3);
            clickView.setScaleType(ImageView.ScaleType.FIT_XY);
            adLayout.addView(clickView);
        }

        if (adType == 2 || adType == 3){
            ImageView closeView = new ImageView(_activity);
            closeView.setImageResource(R.drawable.enjoy_tt_button_close);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (48 * _scale), (int) (48 * _scale));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The margins place the 48-unit button flush inside the ad's top-right corner.
            params.setMargins(x + width - (int) (48 * _scale), 0, 0, y + height - (int) (48 * _scale));
            closeView.setLayoutParams(params);
            closeView.setScaleType(ImageView.ScaleType.FIT_XY);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeNativeAd();
                }
            });
            adLayout.addView(closeView);

        }

        adLayout.setVisibility(View.VISIBLE);

        return adContainer;
    }

    /**
     * The overlay fills the parent and starts GONE; it is added to the activity's frame layout
     * once and kept afterwards.
     */
    private RelativeLayout getAdLayout(GameActivity activity){
        if (_adLayout == null) {
            _adLayout = new RelativeLayout(activity);
            _adLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            _adLayout.setBackgroundColor(Color.TRANSPARENT);
            _adLayout.setVisibility(View.GONE);
            activity.getFrameLayout().addView(_adLayout);
        }
        return _adLayout;
    }

    /**
     * A tag of zero or less, or an overlay without a tag, matches any visible ad; otherwise the
     * tag stored by getAdContainer must equal adTag.
     */
    boolean isAdVisible(int adTag) {
        if (_adLayout == null || _adLayout.getVisibility() != View.VISIBLE || _adLayout.getChildCount() <= 0) {
            return false;
        }

        if (adTag <= 0 || _adLayout.getTag() == null){
            return true;
        }
        try {
            int tag = (Integer) _adLayout.getTag();
            return tag == adTag;
        }
        catch (Exception e){
            Log.e(TAG, "TT NativeAd isAdVisible Error => " + e.getMessage());
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns whether the overlay was visible before clearing; the value is taken before the job
     * runs, so it holds even when the job is only posted. Pass sync=false only when already on the
     * UI thread.
     */
    private boolean clearAdLayout(boolean sync){
        if (_adLayout == null){
            return false;
        }
        boolean ret = _adLayout.getVisibility() == View.VISIBLE;
        Runnable job = new Runnable() {
            @Override
            public void run() {
                try {
                    _adLayout.removeAllViews();
                    _adLayout.setTag(null);
                    _adLayout.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (sync){
            _activity.runOnUiThread(job);
        }
        else {
            job.run();
        }
        return ret;
    }

    String getNativeAdSize(){
        // Reports the size in design units, e.g. "300,150", not the scaled pixel size.
        return _adWidthDesign + "," + _adHeightDesign;
    }

    boolean isAdAvailable() {
        return mTTAd != null;
    }
}
