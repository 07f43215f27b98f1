/*
 * Loads one express banner from the TT ad SDK and shows it in a full-screen transparent overlay on
 * the activity's frame layout, at a position worked out from an align code and coordinates. The
 * constructor sizes the ad and starts a load. The SDK answers through onNativeExpressAdLoad or
 * onError. showBannerAd stores the placement in fields and starts a render, and onRenderSuccess
 * reads those fields to build the container, so the placement must be set before the render
 * callback arrives. Failed loads go through retryLoadAd, which allows three retries in each
 * five-minute window. The isLoading flag stops overlapping loads.
 */
package com.obravan.plugins.ad.provider;

import android.graphics.Color;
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

public class TTBannerAdProvider implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    private static final String TAG = "ENJOY_AD";

    // 最大重试次数
    private static final int MAX_RETRY_COUNT = 3;
    // 失败次数重置时间
    private static final long FAIL_COUNT_RESET_INTERVAL = 5 * 60 * 1000L;

    private final GameActivity _activity;
    // 是否正在加载广告
    private boolean isLoading = false;
    /**
     * The loaded ad waiting to be shown; non-null is what isAdAvailable reports, and destroyAd
     * nulls it before destroying.
     */
    private TTNativeExpressAd mTTAd;
    private final TTAdNative mAdNative;
    // 广告加载时间戳
    private long adLoadTimestamp = System.currentTimeMillis();
    // 失败次数
    private int failCount = 0;
    // 失败时间戳
    private long failTimestamp = 0;

    private final String _adId;
    private final int _reloadInterval;
    private final float _scale;
    private final int _adWidthDesign;
    private final int _adHeightDesign;
    private final int _adWidth;
    private final int _adHeight;
    private final int _adWidthDP;
    private final int _adHeightDP;

    private RelativeLayout _adLayout = null;
    private int mMode;
    private int mAlign;
    private int mX;
    private int mY;
    private int mWidth;
    private int mHeight;
    private int mTag;

    /**
     * Example: a screen y size of 1500 gives a scale of 2.0, so a 600x100 design banner becomes
     * 1200x200 px, then converted to dp for the SDK. A reloadInterval of zero or less becomes 1000
     * ms. The first load starts after 100 ms.
     */
    TTBannerAdProvider(GameActivity activity, String adId, int reloadInterval, int designWidth, int designHeight) {
        _activity = activity;
        _adId = adId;
        _reloadInterval = reloadInterval <= 0 ? 1000 : reloadInterval;
        _adWidthDesign = designWidth;
        _adHeightDesign = designHeight;
        _scale = BaseUtils.getScreenSize(activity).y / 750.f;
        _adWidth = (int) Math.ceil(this._adWidthDesign * this._scale);
        _adHeight = (int) Math.ceil(this._adHeightDesign * this._scale);
        _adWidthDP = BaseUtils.pxToDp(activity, _adWidth);
        _adHeightDP = BaseUtils.pxToDp(activity, _adHeight);
        mAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        loadAd(100);
    }

    /**
     * Asks for a fresh ad once the last request is older than the expiry. Repeated calls during a
     * pending load are dropped by the isLoading guard in loadAd.
     */
    void onUpdate() {
        long diff = System.currentTimeMillis() - adLoadTimestamp;
        if (diff > TTAdProvider.AD_EXPIRE_MS) {
            Log.w(TAG, "TT BannerAd Expired => " + diff / 1000 + " > " + (TTAdProvider.AD_EXPIRE_MS / 1000));
            loadAd(100);
        }
    }

    /**
     * The current ad is destroyed before the delayed request, so isAdAvailable is false until the
     * new one arrives. The request runs on the main looper after delay ms.
     */
    private void loadAd(int delay) {
        if (isLoading) {
            Log.w(TAG, "TT BannerAd is in Loading");
            return;
        }

        isLoading = true;

        destroyAd();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "TT BannerAd Loading Ad => " + _adId);
                if (App.IS_DEBUG_MODE) {
                    Log.i(TAG, "TT BannerAd Size => design : ( " + _adWidthDesign + ", " + _adHeightDesign + " ) display : ( " + _adWidth + ", " + _adHeight + " ) DP : ( " + _adWidthDP + ", " + _adHeightDP + " )");
                }
                try {
                    // step3:创建广告请求参数AdSlot,具体参数含义参考文档
                    AdSlot adSlot = new AdSlot.Builder()
                            .setCodeId(_adId)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(_adWidthDP, _adHeightDP)
                            .setImageAcceptedSize(_adWidthDesign, _adHeightDesign)
                            .build();
                    // step4:请求广告，对请求回调的广告作渲染处理
                    mAdNative.loadBannerExpressAd(adSlot, TTBannerAdProvider.this);
                    // Set after the request is issued, so expiry is measured from the request, not
                    // from the load callback.
                    adLoadTimestamp = System.currentTimeMillis();
                } catch (Exception ex) {
                    Log.e(TAG, "TT BannerAd loadNativeExpressAd Error => " + ex.getMessage(), ex);
                    ex.printStackTrace();
                    // Only exceptions thrown while building or sending the request reach here;
                    // SDK-side failures come back through onError.
                    retryLoadAd(3000);
                }
            }
        }, delay);
    }

    /**
     * Clears isLoading first, because otherwise the loadAd call below would return at once.
     * Example: failures at 0, 1 and 2 minutes raise failCount to 1, 2 and 3 and each retries. A
     * fourth at 3 minutes hits the cap and is reported. A failure at 8 minutes (more than 5
     * minutes after the last counted one, at 2) resets the count and retries again.
     */
    private void retryLoadAd(int delay) {
        isLoading = false;

        destroyAd();
        if (System.currentTimeMillis() - failTimestamp > FAIL_COUNT_RESET_INTERVAL) {
            failCount = 0;
        }
        if (failCount < MAX_RETRY_COUNT) {
            failCount++;
            failTimestamp = System.currentTimeMillis();
            loadAd(delay);
        } else {
            // 失败达到最大重试次数，上传错误
            ADManager.getInstance().onAdEvent(4, 1, 11, _adId, null);
        }
    }

    /**
     * The field is cleared at once on the calling thread so later checks see no ad, while the SDK
     * object itself is destroyed later on the UI thread through the captured local.
     */
    private void destroyAd() {
        if (mTTAd == null) return;
        TTNativeExpressAd tmpAd = mTTAd;
        mTTAd = null;
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    tmpAd.destroy();
                } catch (Exception ex) {
                    Log.e(TAG, "TT BannerAd destroy error => " + ex.getMessage(), ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    // ここはスレッドから呼ばれるから、RunUIThread する必要があります。
    // ここは Banner AD を設定して表示させる
    int showBannerAd(int mode, int align, int x, int y, int width, int height, int nTag) {
        // With no loaded ad, this starts a load and returns 0, so the caller must ask again later.
        // A return of 1 only means a render was requested, not that the banner is on screen.
        if (!isAdAvailable()) {
            Log.w(TAG, "TT BannerAd is not ready.");
            loadAd(100);
            return 0;
        }
        // Kept in fields because onRenderSuccess, which places the banner, runs later from an SDK
        // callback.
        mMode = mode;
        mAlign = align;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mTag = nTag;

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "TT BannerAd render.");
                try {
                    // The outcome arrives through onRenderSuccess or onRenderFail.
                    mTTAd.render();
                } catch (Exception ex) {
                    Log.e(TAG, "TT BannerAd render Error => " + ex.getMessage(), ex);
                    ex.printStackTrace();
                    retryLoadAd(1000);
                }
            }
        });
        return 1;
    }

    /**
     * The close event is reported only if the overlay was visible. A reload is always scheduled
     * after _reloadInterval, and that reload destroys the ad just shown, so each loaded ad is
     * displayed once.
     */
    int closeBannerAd() {
        Log.i(TAG, "TT BannerAd closeBannerAd.");
        if (clearAdLayout(true)) {
            ADManager.getInstance().onAdEvent(4, 5, 11, _adId, null);
        }
        loadAd(_reloadInterval);
        return 1;
    }

    /**
     * Returns the design size, for example "600,100", not the scaled pixel size.
     */
    String getBannerAdSize() {
        return _adWidthDesign + "," + _adHeightDesign;
    }

    /**
     * Runs on the UI thread from onRenderSuccess, so the overlay is cleared inline. It returns the
     * inner banner layout that receives the SDK view, not the overlay.
     */
    private RelativeLayout getAdContainer(final GameActivity activity, int nMode, int nAlign, int nX, int nY, int nWidth, int nHeight, int nTag) {
        this.clearAdLayout(false);

        Log.d(TAG, "TT BannerAd Width  = " + nWidth);
        Log.d(TAG, "TT BannerAd Height = " + nHeight);
        RelativeLayout adLayout = this.getAdLayout(activity);
        adLayout.removeAllViews();
        adLayout.setTag(nTag);
        //バナー広告のレイアウトを作って
        RelativeLayout bannerLayout = new RelativeLayout(activity);
        bannerLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(nWidth, nHeight);
        // Because the banner is pinned to the parent's bottom, rY is a bottom margin and y counts
        // upward from the bottom edge.
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int rX = nX, rY = nY;
        // Example: align 1 with nX=540, nY=300 and size 600x100 gives rX=240 and rY=250, so the
        // banner spans x 240–840 and 250–350 above the bottom, centred on the point. With the
        // default, the point is the banner's bottom-left corner.
        switch (nAlign) {
            case 9: { // 画面上部中央
                rX = nX - nWidth / 2;
                rY = nY;
                break;
            }
            case 8: { // 画面右上
                rX = nX - nWidth;
                rY = nY;
                break;
            }
            case 5: { // 画面左中央
                rX = nX;
                rY = nY - nHeight / 2;
                break;
            }
            case 1: { // 画面中央
                rX = nX - nWidth / 2;
                rY = nY - nHeight / 2;
                break;
            }
            case 6: { // 画面右中央
                rX = nX - nWidth;
                rY = nY - nHeight / 2;
                break;
            }
            case 2: { // 画面左下
                rX = nX;
                rY = nY - nHeight;
                break;
            }
            case 3: { // 画面下部中央
                rX = nX - nWidth / 2;
                rY = nY - nHeight;
                break;
            }
            case 4: { // 画面右下
                rX = nX - nWidth;
                rY = nY - nHeight;
                break;
            }
            default: { // 画面左上
                rX = nX;
                rY = nY;
                break;
            }
        }
        bannerParams.setMargins(rX, 0, 0, rY);
        bannerLayout.setLayoutParams(bannerParams);
        adLayout.addView(bannerLayout);
        //クリックイメージを作る
        if (nMode == 1 || nMode == 3) {
            ImageView hintImage = new ImageView(activity);
            hintImage.setImageResource(R.drawable.enjoy_tt_click_hint);
            ViewGroup.LayoutParams hintParams = new RelativeLayout.LayoutParams((int) (120 * _scale), (int) (60 * _scale));
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) hintParams;
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.setMargins(rX + nWidth - (int) (150 * _scale), 0, 0, rY + (int) (20 * _scale));
            hintImage.setLayoutParams(rParams);
            hintImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adLayout.addView(hintImage);
        }
        //閉じるボタンを作る
        if (nMode == 2 || nMode == 3) {
            ImageView closeBtn = new ImageView(activity);
            closeBtn.setImageResource(R.drawable.enjoy_tt_button_close);
            ViewGroup.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (48 * _scale), (int) (48 * _scale));
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) closeParams;
            rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rParams.setMargins(rX + nWidth, 0, 0, rY + nHeight);
            closeBtn.setLayoutParams(rParams);
            closeBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override // 下の閉じるボタンを押したら。上の表示を消す。
                public void onClick(android.view.View v) {
                    try {
                        v.playSoundEffect(SoundEffectConstants.CLICK);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    TTBannerAdProvider.this.closeBannerAd();
                }
            });
            adLayout.addView(closeBtn);
        }
        adLayout.setVisibility(View.VISIBLE);

        return bannerLayout;
    }

    /**
     * Creates the full-screen transparent overlay once, hidden, and adds it to the frame layout;
     * later calls reuse the same view.
     */
    private RelativeLayout getAdLayout(GameActivity activity) {
        if (_adLayout == null) {
            _adLayout = new RelativeLayout(activity);
            _adLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            _adLayout.setBackgroundColor(Color.TRANSPARENT);
            _adLayout.setVisibility(View.GONE);
            activity.getFrameLayout().addView(_adLayout);
        }
        return _adLayout;
    }

    // 現在の表示しているAD が nTag　と一致してるかどうかを判断する
    boolean isAdVisible(int nTag) {
        if (this._adLayout == null || this._adLayout.getVisibility() != View.VISIBLE || this._adLayout.getChildCount() <= 0) {
            return false;
        }

        if (nTag <= 0 || this._adLayout.getTag() == null) {
            return true;
        }

        boolean bResult = true;
        try {
            // The tag was stored by setTag(nTag) as a boxed Integer, so this cast unboxes it.
            bResult = ((int) this._adLayout.getTag()) == nTag;
        } catch (Exception ex) {
            Log.e(TAG, "TT BannerAd isAdVisible Error => " + ex.getMessage(), ex);
            ex.printStackTrace();
        }

        return bResult;
    }

    // 広告のレイアウトをクリアする
    private boolean clearAdLayout(boolean isUIThread) {
        if (this._adLayout == null) return false;
        boolean result = this._adLayout.getVisibility() == View.VISIBLE;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    _adLayout.removeAllViews();
                    _adLayout.setTag(null);
                    _adLayout.setVisibility(View.GONE);
                } catch (Exception ex) {
                    Log.e(TAG, "TT BannerAd clearAdLayout Error => " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        };
        if (isUIThread) {
            _activity.runOnUiThread(runnable);
        } else {
            runnable.run();
        }
        return result;
    }

    /**
     * A load failure from the SDK hides any shown banner, schedules a retry in 3 s (which also
     * clears isLoading) and logs the error code.
     */
    @Override
    public void onError(int code, String message) {
        Log.e(TAG, "TT BannerAd onError => " + code + " : " + message);
        clearAdLayout(true);
        retryLoadAd(3000);
        ADManager.getInstance().logAdError(4, 11, _adId, 1, code, message);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        Log.d(TAG, "TT BannerAd onNativeExpressAdLoad");

        // Cleared before the empty check so that the retry below is not rejected by loadAd.
        this.isLoading = false;

        if (ads == null || ads.size() <= 0) {
            Log.w(TAG, "TT BannerAd onNativeExpressAdLoad : no ad");
            retryLoadAd(3000);
            return;
        }

        this.failCount = 0;

        // Drops any ad set in the meantime before keeping the first ad of the list; only one was
        // requested.
        destroyAd();

        TTNativeExpressAd ad = ads.get(0);
        // The banner carousel switches every 15 * 1000 = 15000 ms.
        ad.setSlideIntervalTime(15 * 1000);

        this.mTTAd = ad;
        // Render, show and click callbacks for this ad come back to this object.
        this.mTTAd.setExpressInteractionListener(TTBannerAdProvider.this);

        ADManager.getInstance().onAdEvent(4, 2, 11, _adId, null);
    }

    @Override
    public void onAdShow(View view, int type) {
        Log.d(TAG, "TT BannerAd onAdShow => " + type);
        ADManager.getInstance().onAdEvent(4, 3, 11, _adId, null);
    }

    @Override
    public void onAdClicked(View view, int type) {
        Log.d(TAG, "TT BannerAd onAdClicked => " + type);
        ADManager.getInstance().onAdEvent(4, 4, 11, _adId, null);
    }

    /**
     * Giving up on this ad: closeBannerAd hides the overlay and schedules a fresh load after the
     * reload interval.
     */
    @Override
    public void onRenderFail(View view, String s, int i) {
        Log.e(TAG, "TT BannerAd onRenderFail => " + i + " : " + s);
        this.closeBannerAd();
    }

    /**
     * Places the rendered view using the placement last stored by showBannerAd. If building the
     * container throws, a failure event is reported and the banner is closed, which also schedules
     * a reload.
     */
    @Override
    public void onRenderSuccess(View view, float v, float v1) {
        Log.d(TAG, "TT BannerAd onRenderSuccess => " + v + " : " + v1);
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "TT BannerAd showBannerAd, show it  => " + _adId);
                    RelativeLayout adLayout = getAdContainer(_activity, mMode, mAlign, mX, mY, mWidth, mHeight, mTag);
                    adLayout.addView(view);
                } catch (Exception ex) {
                    Log.e(TAG, "TT BannerAd showBannerAd exception => " + ex.getMessage());
                    ex.printStackTrace();
                    ADManager.getInstance().onAdEvent(4, 1, 11, _adId, null);
                    closeBannerAd();
                }
            }
        });
    }

    /**
     * True only between a successful load and the next loadAd or destroyAd.
     */
    boolean isAdAvailable() {
        return this.mTTAd != null;
    }
}
