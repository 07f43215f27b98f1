/*
 * Loads one native express ad from the ad SDK and shows it as a centred popup with a close button
 * over the game's frame layout. The constructor scales the design size by screen height and starts
 * the first load. loadAd posts the request to the main looper, and the SDK answers through
 * onNativeExpressAdLoad or onError, which store the ad or go through retryLoadAd's capped retries.
 * showInterstitialAd only asks the stored ad to render; onRenderSuccess builds the popup, and a
 * close or render failure hides it and schedules the next load. isLoading, failCount and mTTAd are
 * shared by all these paths.
 */
package com.obravan.plugins.ad.provider;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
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

public class TTNativeInterstitialAdProvider implements ITTInterstitialAdProvider, TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    private static final String TAG = "ENJOY_AD";
    /**
     * retryLoadAd stops retrying and reports an event once this many failures have been counted
     * inside the reset window.
     */
    private static final int MAX_RETRY_COUNT = 5;
    private static final long FAIL_COUNT_RESET_INTERVAL = 5 * 60 * 1000;  //  5分钟之后失败计数从头开始。


    /**
     * Time of the last dispatched load request, which onUpdate compares with
     * TTAdProvider.AD_EXPIRE_MS. It starts at construction time, so the first expiry check counts
     * from then.
     */
    private long adLoadTimestamp = System.currentTimeMillis();

    private final GameActivity _activity;
    private final String   _adId;                 //  广告ID
    private final int      _reloadInterval;       //  广告重试时间间隔
    private final int      _adWidthDesign;        //  设计的广告宽度
    private final int      _adHeightDesign;       //  设计的广告高度
    private final int      _screenWidth;          //  屏幕宽度 (pixels, 可用区域)
    private final int      _screenHeight;         //  屏幕高度 (pixels, 可用区域)
    private final int      _adWidth;              //  实际广告宽度 (pixels)
    private final int      _adHeight;             //  实际广告高度 (pixels)
    private final int      _adWidthDP;            //  实际广告宽度 (dp)
    private final int      _adHeightDP;           //  实际广告高度 (dp)

    private int      failCount = 0;              //  失败计数
    /**
     * Set by loadAd and cleared only by onNativeExpressAdLoad or retryLoadAd, so a second loadAd
     * while a request is pending is ignored.
     */
    private boolean  isLoading = false;          //  是否正在加载广告
    /**
     * Zero means no failure yet, so the first failure always resets failCount before counting it.
     */
    private long     failTimestamp = 0;          //  最后一次失败时间


    /**
     * Full-screen overlay created lazily by getAdLayout and reused for every showing; it is only
     * emptied and hidden, never detached.
     */
    private RelativeLayout _adLayout = null;     //  广告容器
    private final TTAdNative mAdNative;
    /**
     * The single loaded ad; non-null is what makes isAdAvailable true.
     */
    private TTNativeExpressAd mTTAd;

    /**
     * 构造函数，初始化广告信息
     * @param adId             广告ID
     * @param reloadInterval   广告重试时间间隔
     * @param adWidthDesign    广告宽度
     * @param adHeightDesign   广告高度
     */
    TTNativeInterstitialAdProvider(GameActivity activity, String adId, int reloadInterval, int adWidthDesign, int adHeightDesign) {
        _activity = activity;
        _adId = adId;
        // A non-positive interval falls back to 5000 ms, the delay used after each close before
        // the next load.
        _reloadInterval = reloadInterval > 0 ? reloadInterval : 5000;
        _adWidthDesign = adWidthDesign;
        _adHeightDesign = adHeightDesign;

        Point pScreen = BaseUtils.getScreenSize(activity);
        // The scale is screen height over a 750-unit design height; e.g. a 1080 px tall screen
        // gives 1.44, so a design width of 333 becomes ceil(479.52) = 480 px.
        float ratio = pScreen.y / 750f;

        _screenWidth = pScreen.x;
        _screenHeight = pScreen.y;
        _adWidth = (int)Math.ceil(_adWidthDesign * ratio);   // 增加计算误差，拉伸一个像素
        _adHeight = (int)Math.ceil(_adHeightDesign * ratio); // 增加计算误差，拉伸一个像素
        _adWidthDP = BaseUtils.pxToDp(activity, _adWidth);
        _adHeightDP = BaseUtils.pxToDp(activity, _adHeight);
        mAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // The first request is scheduled 100 ms after construction, so an ad is fetched before
        // showInterstitialAd is ever called.
        loadAd(100);
    }

    @Override
    public void onUpdate() {
        // Because the timestamp moves on each dispatched request, an ad kept unshown past the
        // expiry is dropped and refetched; loadAd ignores this call if a request is already
        // pending.
        long elapsed = System.currentTimeMillis() - adLoadTimestamp;
        if (elapsed > TTAdProvider.AD_EXPIRE_MS) {
            Log.w(TAG, "TT NativeInterstitialAd Expired => " + (elapsed / 1000) + " > " + (TTAdProvider.AD_EXPIRE_MS / 1000));
            loadAd(100);
        }
    }

    /**
     * 加载一个广告
     * @param delayMills 延时，毫秒为单位
     */
    private void loadAd(int delayMills) {
        if (isLoading) {
            Log.w(TAG, "TT NativeInterstitialAd is in Loading");
            return;
        }

        isLoading = true;
        // The current ad is released now, not after the delay, so isAdAvailable turns false as
        // soon as a reload is scheduled.
        destroyAd();               // 释放广告对象
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Log.d(TAG, "TT NativeInterstitialAd Loading Ad => " + _adId);

                if (App.IS_DEBUG_MODE) {
                    Log.i(TAG, "TT NativeInterstitialAd Size => design : ( " + TTNativeInterstitialAdProvider.this._adWidthDesign  + ", " + TTNativeInterstitialAdProvider.this._adHeightDesign +
                            " ) display : ( " + TTNativeInterstitialAdProvider.this._adWidth  + ", " + TTNativeInterstitialAdProvider.this._adHeight +
                            " ) DP : ( " + TTNativeInterstitialAdProvider.this._adWidthDP  + ", " + TTNativeInterstitialAdProvider.this._adHeightDP + " )");
                }

                try {
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(_adId)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(_adWidthDP, 0)   // 高度为0，自适应高度
                            .setImageAcceptedSize(_adWidthDesign, _adHeightDesign)
                            .build();

                    mAdNative.loadNativeExpressAd(adSlot, TTNativeInterstitialAdProvider.this);
                    // Recorded only when the request call returns without throwing; a thrown
                    // exception goes to retryLoadAd with a 3 s delay instead.
                    adLoadTimestamp = System.currentTimeMillis();
                }
                catch (Exception e) {
                    Log.e(TAG, "TT NativeInterstitialAd loadNativeExpressAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(3000);      //  重试
                }
            }
        }, delayMills);
    }

    /**
     * 重试加载新的广告
     * @param delayMills 延时，毫秒为单位
     */
    private void retryLoadAd(int delayMills) {
        // isLoading must be cleared first, or the loadAd call below would be rejected by its
        // guard.
        isLoading = false;
        destroyAd();               // 释放广告对象

        long now = System.currentTimeMillis();
        // Failures more than five minutes apart start a new count; with failTimestamp still 0, the
        // first failure always resets to 0 and then counts as 1.
        if (now - failTimestamp > FAIL_COUNT_RESET_INTERVAL) {
            failCount = 0;   //  失败计数重置
        }

        // Counts 1 through 5 each schedule another load; the sixth failure inside the window only
        // reports an event, so loading resumes only when onUpdate, showInterstitialAd or a close
        // calls loadAd.
        if (failCount < MAX_RETRY_COUNT) {
            failCount += 1;
            failTimestamp = System.currentTimeMillis();  //  失败的最后时间
            loadAd(delayMills);
        }
        else {
            ADManager.getInstance().onAdEvent(3,
                    1, 11, _adId, null);
        }
    }

    /**
     * 释放广告对象
     */
    private void destroyAd() {
        // The field is cleared at once on the calling thread while the SDK object is destroyed
        // later on the UI thread, so a new ad can be stored straight away; a failing destroy is
        // only logged.
        final TTNativeExpressAd tmpAd = mTTAd;
        if (tmpAd == null) {
            return;
        }

        mTTAd = null;
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    tmpAd.destroy();
                }
                catch (Exception e) {
                    Log.e(TAG, "TT NativeInterstitialAd destroy error => " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示广告
     */
    @Override
    public int showInterstitialAd() {
        // With no ad ready the call returns 0 and requests a load.
        if (!isAdAvailable()) {
            Log.w(TAG, "TT NativeInterstitialAd is not ready.");
            loadAd(100);     // 立刻重新加载广告
            return 0;
        }

        // The popup appears only if onRenderSuccess follows this render; onRenderFail closes it
        // instead, and an exception here drops the ad and retries after 1 s.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i(TAG, "TT NativeInterstitialAd showInterstitialAd.");
                try {
                    mTTAd.render();
                }
                catch (Exception e) {
                    Log.e(TAG, "TT NativeInterstitialAd showInterstitialAd Error => " + e.getMessage(), e);
                    e.printStackTrace();
                    retryLoadAd(1000);
                }
            }
        });

        // 1 means a render was started, not that the ad is on screen.
        return 1;
    }

    /**
     * 关闭广告
     */
    private void closeInterstitialAd() {
        Log.d(TAG, "TT NativeInterstitialAd closeInterstitialAd.");
        // The close event is reported only when the layer was visible, so a render failure that
        // never showed the popup reports no close; the next load is scheduled either way.
        if (clearAdLayout(true)) {
            ADManager.getInstance().onAdEvent(3,
                    5, 11, _adId, null);
        }
        loadAd(_reloadInterval);
    }

    /**
     * 获取广告容器，如果不存在，新建一个。
     * @param width   默认的位置宽度
     * @param height  默认的位置高度
     * @return 返回广告容器对象
     */
    private RelativeLayout getAdContainer(final GameActivity context, float width, float height) {
        // Called on the UI thread from onRenderSuccess, so the clear runs synchronously here.
        clearAdLayout(false);
        RelativeLayout adLayout = getAdLayout(context);
        adLayout.removeAllViews();   //  释放已经显示的广告（比如显示其他广告）
        RelativeLayout adContainer = (RelativeLayout) context.getLayoutInflater().inflate(R.layout.enjoy_tt_interstitial_ad_layout, adLayout, false);
        adContainer.setBackgroundColor(Color.TRANSPARENT);     //  背景透明
        // width and height are the dp size passed to onRenderSuccess, converted back to pixels.
        int intWidth = BaseUtils.dpToPx(context, width);       //  广告宽度
        int intHeight = BaseUtils.dpToPx(context, height);     //  广告高度

        Log.d(TAG, "TT NativeInterstitialAd adContainer size => " + intWidth + " , " + intHeight);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(intWidth, intHeight);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 底部对齐，用边距居中
        // The bottom-aligned container is centred by margins against the screen size read in the
        // constructor; e.g. 1920x1080 with a 1200x600 px container gives marginLeft 360 and
        // marginBottom 240.
        int marginLeft = ((_screenWidth / 2) - (intWidth / 2));
        int marginBottom = (_screenHeight / 2) - (intHeight / 2);
        params1.setMargins(marginLeft, 0, 0, marginBottom);
        adContainer.setLayoutParams(params1);
        adLayout.addView(adContainer);

        int intButtonSize = BaseUtils.dpToPx(context, 24.0f);   // 关闭按钮大小
        int intButtonTop = BaseUtils.dpToPx(context, 56.0f);

        ImageView ibClose = new ImageView(context);
        ibClose.setImageResource(R.drawable.enjoy_tt_button_close);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(intButtonSize, intButtonSize);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 底部对齐
        // The button sits just past the container's right edge, with its bottom 56 dp below the
        // container's top, so it spans 32 to 56 dp below that top.
        params2.setMargins(marginLeft + intWidth, 0, 0, marginBottom + intHeight - intButtonTop);
        ibClose.setLayoutParams(params2);
        ibClose.setScaleType(ImageView.ScaleType.FIT_XY);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                try {
                    v.playSoundEffect(SoundEffectConstants.CLICK);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                closeInterstitialAd();
            }
        });
        adLayout.addView(ibClose);
        // The overlay becomes visible only after both views are added; it starts GONE in
        // getAdLayout.
        adLayout.setVisibility(View.VISIBLE);

        return adContainer;
    }

    /**
     * 获取广告层
     * @param context Context
     * @return 获取广告层对象
     */
    private RelativeLayout getAdLayout(GameActivity context) {
        if (_adLayout == null) {
            _adLayout = new RelativeLayout(context);
            _adLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            _adLayout.setBackgroundColor(Color.argb(180, 0, 0, 0));  //  背景遮罩，阻挡无效点击
            _adLayout.setClickable(true);   // 阻挡无效点击事件
            _adLayout.setVisibility(View.GONE);
            // Added once to the activity's frame layout; later showings reuse it.
            context.getFrameLayout().addView(_adLayout);
        }

        return _adLayout;
    }

    /**
     * 清除原有的广告
     * @return 清除前广告层是否可见
     */
    private boolean clearAdLayout(boolean isRunOnUI) {
        if (_adLayout == null) {
            return false;
        }

        // Visibility is read on the calling thread before the clear runs, so the result reflects
        // the state at call time even when the clear is posted.
        boolean isVisible = (_adLayout.getVisibility() == View.VISIBLE);
        Runnable func = new Runnable() {
            public void run() {
                try {
                    _adLayout.removeAllViews();
                    _adLayout.setTag(null);
                    _adLayout.setVisibility(View.GONE);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Callers off the UI thread pass true so the view changes are posted; getAdContainer
        // passes false because it already runs there.
        if (isRunOnUI) _activity.runOnUiThread(func);
        else func.run();

        return isVisible;
    }

    @Override
    public void onError(int i, String s) {
        Log.e(TAG, "TT NativeInterstitialAd onError => " + i + " : " + s);
        // Any visible popup is hidden before retrying, and the SDK's code and message are logged
        // through ADManager.
        clearAdLayout(true);
        retryLoadAd(5000);
        ADManager.getInstance().logAdError(3,
                11, _adId, 1, i, s);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.d(TAG, "TT NativeInterstitialAd onNativeExpressAdLoad");
        isLoading = false;
        // A null or empty list counts as a failure and goes through the capped retry.
        if (ads == null || ads.size() < 1) {
            Log.w(TAG, "TT NativeInterstitialAd No Ad");
            retryLoadAd(5000);
            return;
        }

        // A success restarts the retry budget.
        failCount = 0;     //  成功失败计数重置
        destroyAd();       //  释放广告对象

        // Only the first ad is used, matching the single ad the request asks for.
        mTTAd = ads.get(0);
        mTTAd.setExpressInteractionListener(this);
        mTTAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                Log.d(TAG, "TT NativeInterstitialAd onVideoLoad");
            }

            @Override
            public void onVideoError(int i, int i1) {
                Log.e(TAG, "TT NativeInterstitialAd onVideoError => " + i + " : " + i1);
                ADManager.getInstance().logAdError(3, 11,
                        _adId, 3, i, String.valueOf(i1));
            }

            @Override
            public void onVideoAdStartPlay() {
                Log.d(TAG, "TT NativeInterstitialAd onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused() {
                Log.d(TAG, "TT NativeInterstitialAd onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay() {
                Log.d(TAG, "TT NativeInterstitialAd onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long duration, long position) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "TT NativeInterstitialAd onProgressUpdate => " + duration + " / " + position);
                }
            }

            @Override
            public void onVideoAdComplete() {
                Log.d(TAG, "TT NativeInterstitialAd onVideoAdComplete");
                // 视频播放完成，统计有效广告点击
                ADManager.getInstance().onAdEvent(3,
                        7, 11, _adId, null);
            }

            @Override
            public void onClickRetry() {
                //视频广告点击重试回调
                Log.d(TAG, "TT NativeInterstitialAd onClickRetry");
            }
        });
        // Reports the load to ADManager; nothing is rendered until showInterstitialAd.
        ADManager.getInstance().onAdEvent(3,
                2, 11, _adId, null);
    }

    @Override
    public void onAdShow(View view, int i) {
        Log.d(TAG, "TT NativeInterstitialAd onAdShow => " + i);
        ADManager.getInstance().onAdEvent(3,
                3, 11, _adId, null);
    }

    @Override
    public void onAdClicked(View view, int i) {
        Log.d(TAG, "TT NativeInterstitialAd onAdClicked => " + i);
        ADManager.getInstance().onAdEvent(3,
                4, 11, _adId, null);
    }

    @Override
    public void onRenderFail(View view, String msg, int i) {
        Log.e(TAG, "TT NativeInterstitialAd onRenderFail => " + i + " : " + msg);
        // A render failure is reported as an event and then handled as a close, which reloads
        // after _reloadInterval.
        ADManager.getInstance().onAdEvent(3,
                1, 11, _adId, null);
        closeInterstitialAd();
    }

    @Override
    public void onRenderSuccess(final View view, final float width, final float height) {
        Log.d(TAG, "TT NativeInterstitialAd onRenderSuccess => " + width + " : " + height);

        // The layout is built on the UI thread, and a failure while building or adding the view is
        // reported and closed the same way as a render failure.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "TT NativeInterstitialAd show => " + _adId);
                    RelativeLayout adContainer = getAdContainer(_activity, width, height);
                    adContainer.addView(view);
                }
                catch (Exception e) {
                    Log.e(TAG, "TT NativeInterstitialAd show exception => " + e.getMessage());
                    e.printStackTrace();
                    ADManager.getInstance().onAdEvent(3,
                            1, 11, _adId, null);
                    closeInterstitialAd();
                }
            }
        });
    }

    /**
     * Ad是否可用
     * @return true 可用，false 不可用
     */
    @Override
    public boolean isAdAvailable() {
        return (mTTAd != null);
    }
}
