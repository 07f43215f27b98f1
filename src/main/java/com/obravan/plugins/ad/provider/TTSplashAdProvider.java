/*
 * Shows a splash ad from the TTAdSdk in this activity and then moves on through toNextActivity.
 * onActivityCreate must run first: it sets the layout and finds the container that onSplashAdLoad
 * later fills. loadAd requests the ad with this object as the load listener, and a loaded ad also
 * gets this object as its interaction listener. Load errors, timeouts and exceptions move on at
 * once. Skip and countdown end go through next(), which shares the canJump flag with pause and
 * resume, so the move waits until the activity is in the foreground.
 */
package com.obravan.plugins.ad.provider;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.ad.SplashADProvider;
import com.obravan.plugins.ad.tt.R;

/**
 * 穿山甲广告 开屏广告提供者
 **/
public class TTSplashAdProvider extends SplashADProvider
    implements TTAdNative.SplashAdListener, TTSplashAd.AdInteractionListener {
  private final FragmentActivity mActivity;
  /**
   * 5 * 1000 = 5000, passed to loadSplashAd as its load timeout; running out of time lands in
   * onTimeout.
   */
  private static final int TT_AD_TIME_OUT = 5 * 1000;
  private FrameLayout mSplashContainer;

  /**
   * Set by resume or by a finished ad and cleared by pause; whichever of the two arrives second
   * triggers toNextActivity.
   */
  private boolean canJump = false;

  /**
   * The stored activity is used in every callback; the activity parameters of the overridden
   * methods are ignored.
   */
  TTSplashAdProvider(FragmentActivity activity) {
    mActivity = activity;
  }

  @Override
  public void onActivityCreate(FragmentActivity activity, Bundle savedInstanceState) {
    super.onActivityCreate(activity, savedInstanceState);

    mActivity.setContentView(R.layout.enjoy_tt_activity_splash);
    // 1. 初始化容器
    mSplashContainer = mActivity.findViewById(R.id.splash_container);
  }

  /**
   * Returns true only for the back and home keys and false for every other key.
   */
  @Override
  public boolean onActivityKeyDown(FragmentActivity activity, int keyCode, KeyEvent event) {
    //开屏页一定要禁止用户对返回按钮的点击，否则将可能导致用户无法跳过广告
    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME;
  }

  @Override
  public void loadAd(FragmentActivity activity) {
    super.loadAd(activity);

    // 2. 加载广告
    {
      // The shared splash width and height go into setImageAcceptedSize, the same pair that is
      // logged.
      final int mExpressViewWidth = TTAdProvider.SPLASH_AD_WIDTH;
      final int mExpressViewHeight = TTAdProvider.SPLASH_AD_HEIGHT;

      Log.d("ENJOY_AD", "TT SplashAd Load => " + TTAdProvider.SPLASH_AD_ID + " ( " + mExpressViewWidth + ", " + mExpressViewHeight + " )");
      // Any exception while building the slot or starting the load skips the ad and moves on, so
      // the screen is not left waiting for a callback that will not come.
      try {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TTAdProvider.SPLASH_AD_ID)
                .setImageAcceptedSize(mExpressViewWidth, mExpressViewHeight)
                .build();

        TTAdSdk.getAdManager().createAdNative(mActivity).loadSplashAd(adSlot, this, TT_AD_TIME_OUT);
      } catch (Exception e) {
        Log.e("ENJOY_AD", "TT SplashAd loadSplashAd Error => " + e.getMessage(), e);
        e.printStackTrace();
        toNextActivity(mActivity);
      }
    }
  }

  @Override
  public boolean isAdAvailable(FragmentActivity activity) {
    // All three must hold. An id that is null or "" fails TextUtils.isEmpty, so the provider
    // reports itself unavailable.
    boolean enabled = TTAdProvider.isInit && TTAdProvider.SPLASH_AD_ENABLED && !TextUtils.isEmpty(TTAdProvider.SPLASH_AD_ID);
    Log.d("ENJOY_AD", "TT SplashAd Enabled => " + enabled);
    return enabled;
  }

  @Override
  public String getAdId() {
    return TTAdProvider.SPLASH_AD_ID;
  }

  @Override
  public void onError(int i, String s) {
    Log.w("ENJOY_AD", "TT SplashAd onError => " + i + " : " + s);
    // A failed load moves on immediately without touching canJump.
    toNextActivity(mActivity);
  }

  /**
   * 开屏广告加载成功
   */
  @Override
  public void onSplashAdLoad(TTSplashAd ad) {
    Log.d("ENJOY_AD", "TT SplashAd onSplashAdLoad");

    //获取SplashView
    disableTimeOutHandler();

    // mSplashContainer is only set in onActivityCreate, so that must have run before a load
    // succeeds; removeAllViews keeps at most one splash view in it.
    View mSplashContent = ad.getSplashView();
    mSplashContainer.removeAllViews();
    //把SplashView 添加到ViewGroup中
    mSplashContainer.addView(mSplashContent);

    //设置SplashView的交互监听器
    ad.setSplashInteractionListener(this);
  }

  /**
   * Show and click reports differ only in the third argument, 3 here versus 4 for clicks. Both
   * pass false, 1, this provider's id 11 and the splash ad id.
   */
  @Override
  public void onAdShow(View view, int i) {
    Log.d("ENJOY_AD", "TT SplashAd onAdShow => " + i);

    // 记录展示事件
    ADManager.getInstance().onAdEvent(false, 1, 3, getId(), getAdId(), null);
  }

  @Override
  public void onAdClicked(View view, int i) {
    Log.d("ENJOY_AD", "TT SplashAd onAdClicked => " + i);

    // 记录点击事件
    ADManager.getInstance().onAdEvent(false, 1, 4, getId(), getAdId(), null);
  }

  @Override
  public void onTimeout() {
    Log.w("ENJOY_AD", "TT SplashAd onTimeout.");
    // Unlike skip and time-over, a load timeout ignores canJump and moves on at once.
    toNextActivity(mActivity);
  }

  @Override
  public void onAdSkip() {
    Log.d("ENJOY_AD", "TT SplashAd onAdSkip.");
    // Skipping and the countdown ending take the same deferred path.
    next();
  }

  @Override
  public void onAdTimeOver() {
    Log.d("ENJOY_AD", "TT SplashAd onAdTimeOver.");
    next();
  }

  /**
   * Example: the ad ends while paused, with canJump false, so it only sets the flag. The next
   * onActivityResume sees true and moves on. If the ad ends while resumed, the flag is already
   * true and it moves on here.
   */
  private void next() {
    //如果代码到了这里,就表示已经展示完毕
    if (canJump) {
      toNextActivity(mActivity);
    } else {
      canJump = true;
    }
  }

  @Override
  public void onActivityPause(FragmentActivity activity) {
    super.onActivityPause(activity);
    // Clearing the flag makes an ad that ends while paused wait for the next resume.
    canJump = false;
  }

  @Override
  public void onActivityResume(FragmentActivity activity) {
    super.onActivityResume(activity);
    // The first resume finds false and only arms the flag. A later resume finds true only if the
    // ad ended while paused.
    if (canJump) {
      toNextActivity(mActivity);
    }
    canJump = true;
  }

  @Override
  public int getId() {
    // Fixed id 11, passed to onAdEvent with every show and click report.
    return 11;
  }
}
