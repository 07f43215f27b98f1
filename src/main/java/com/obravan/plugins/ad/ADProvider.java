/*
 * Base class for ad providers that gives every hook a default: lifecycle callbacks do nothing, and
 * most ad calls return -1 or null. It holds two configs. The JSON passed at attach time sets test
 * mode, and the ADConfig passed to initAd feeds the is...Enabled checks. Those checks read both,
 * so attach and initAd must run before them unless test mode is on. loadLatestConfig separately
 * picks this provider's entry out of the config stored locally by ExConfigUpdater.
 */
package com.obravan.plugins.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ExConfigUpdater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stays abstract because getId and getAdId from IADProvider are not implemented here.
 */
public abstract class ADProvider implements IADProvider {
	public static final String TAG					= "ENJOY_AD";

	public static final int ERROR_NO_AD				= 1;
	public static final int ERROR_LOAD				= 2;
	public static final int ERROR_PLAY				= 3;
	public static final int ERROR_REWARD			= 4;

	public static final int EVENT_LAUNCH			= 0;
	public static final int EVENT_FAIL				= 1;
	public static final int EVENT_READY				= 2;
	public static final int EVENT_SHOW				= 3;
	public static final int EVENT_CLICK				= 4;
	public static final int EVENT_CLOSE				= 5;
	public static final int EVENT_REWARD			= 6;
	public static final int EVENT_COMPLETE			= 7;
	public static final int EVENT_SKIP				= 8;

	public static final int TYPE_SPLASH				= 1;
	public static final int TYPE_FLOAT				= 2;
	public static final int TYPE_INTERSTITIAL		= 3;
	public static final int TYPE_BANNER				= 4;
	public static final int TYPE_NATIVE				= 5;
	public static final int TYPE_VIDEO				= 6;
	public static final int TYPE_REWARD				= 7;

	public static final int ALIGN_LEFT_TOP			= 2;
	public static final int ALIGN_RIGHT_TOP			= 4;
	public static final int ALIGN_LEFT_BOTTOM		= 7;
	public static final int ALIGN_RIGHT_BOTTOM		= 8;
	public static final int ALIGN_CENTER_TOP		= 3;
	public static final int ALIGN_CENTER_BOTTOM		= 9;
	public static final int ALIGN_LEFT_CENTER		= 5;
	public static final int ALIGN_RIGHT_CENTER		= 6;
	public static final int ALIGN_CENTER			= 1;

	/**
	 * Whole JSON given at attach time, returned unchanged by getConfig.
	 */
	private JSONObject _config						= null;
	private boolean _isTestMode						= false;
	/**
	 * Set only by initAd, so it is null until that call.
	 */
	private ADConfig _configOnline					= null;

	@Override
	public void onApplicationCreate(GameApplication app) {
	}

	@Override public void onApplicationAttachBaseContext(GameApplication app, Context base, JSONObject config) {
		_config = config;

		// With no CONFIG object, or no TEST_MODE inside it, test mode stays false.
		JSONObject objConfig = config.optJSONObject("CONFIG");
		if (objConfig != null) {
			_isTestMode = objConfig.optBoolean("TEST_MODE", false);
			if (_isTestMode) {
				// The full config is logged at warning level only when test mode is on.
				Log.w(TAG, "RUNNING in Test Mode : \n" + config.toString());
			}
		}
	}

	@Override
	public void onActivityCreate(GameActivity activity, Bundle bundle) {
	}

	@Override
	public void onActivityResume(GameActivity activity) {
	}

	@Override
	public void onActivityPause(GameActivity activity) {
	}

	@Override
	public void onActivityStop(GameActivity activity) {
	}

	@Override
	public void onActivityDestroy(GameActivity activity) {
	}

	@Override
	public boolean onActivityBackPressed(GameActivity activity) {
		return false;
	}

	public int closeBannerAd(GameActivity activity, int id) {
		return -1;
	}

	public int closeNativeAd(GameActivity activity, int id) {
		return -1;
	}

	public int onUpdate(GameActivity activity) {
		return -1;
	}

	/**
	 * The log appears only in debug builds. The config is stored for the enable checks, and the
	 * call returns 1, unlike the -1 every other int default in this class returns.
	 */
	public int initAd(GameActivity activity, ADConfig config) {
		if (App.IS_DEBUG_MODE)
			Log.d(TAG, "InitAd : " + getId() + " => " + config.toString());

		_configOnline = config;
		return 1;
	}

	public int showBannerAd(GameActivity activity, int align, int gapH, int gapV, int width, int height, int refreshInterval, int animate) {
		return -1;
	}

	public int showNativeAd(GameActivity activity, int align, int gapH, int gapV, int width, int height, int refreshInterval, int animate) {
		return -1;
	}

	public int showInterstitialAd(GameActivity activity) {
		return -1;
	}

	public int hideInterstitialAd(GameActivity activity) {
		return -1;
	}

	public int showRewardAd(GameActivity activity) {
		return -1;
	}

	public int hideRewardAd(GameActivity activity) {
		return -1;
	}

	public int isAdAvailable(GameActivity activity, int adType) {
		return -1;
	}

	public int isAdVisible(GameActivity activity, int adType, int id) {
		return -1;
	}

	public int showUserProtocol(GameActivity activity) {
		return -1;
	}

	public int showFloatingAd(GameActivity activity) {
		return -1;
	}

	public int hideFloatingAd(GameActivity activity) { return -1;}

	public String getBannerAdSize(GameActivity activity) {
		return null;
	}

	public String getNativeAdSize(GameActivity activity) {
		return null;
	}

	public String getUserProtocolStatus(GameActivity activity) {
		return null;
	}

	public JSONObject getConfig() {
		return _config;
	}

	public ADConfig getConfigOnline() {
		return _configOnline;
	}

	/**
	 * Test mode turns every ad kind on. Otherwise a flag above zero enables it: a float flag of 1
	 * gives true, and 0 or -1 gives false. The same rule holds for the five checks below. Outside
	 * test mode it reads _configOnline, so initAd must have run first.
	 */
	public boolean isFloatEnabled() {
		return isTestMode() || (_configOnline.getFloatFlag() > 0);
	}

	public boolean isBannerEnabled() {
		return isTestMode() || (_configOnline.getBannerFlag() > 0);
	}

	public boolean isNativeEnabled() {
		return isTestMode() || (_configOnline.getNativeFlag() > 0);
	}

	public boolean isSplashEnabled() {
		return isTestMode() || (_configOnline.getSplashFlag() > 0);
	}

	public boolean isInterstitialEnabled() {
		return isTestMode() || (_configOnline.getInterstitialFlag() > 0);
	}

	public boolean isRewardEnabled() {
		return isTestMode() || (_configOnline.getRewardFlag() > 0);
	}

	public boolean isTestMode() {
		return _isTestMode;
	}

	public SplashADProvider getSplashAdProvider(FragmentActivity activity) {
		return null;
	}

	/**
	 * Returns null when no local config exists, it has no adconfig array, no entry matches, or any
	 * step throws.
	 */
	public ADConfig loadLatestConfig() {
		try {
			JSONObject latestConfig = ExConfigUpdater.getLocalConfig();
			if (latestConfig == null)
				return null;

			JSONArray arr = latestConfig.optJSONArray("adconfig");
			if (arr == null)
				return null;

			int N = arr.length();
			for (int i = 0; i < N; i++) {
				// getJSONObject throws when an element is not an object, which ends the whole
				// search in the catch block with null.
				JSONObject subObj = arr.getJSONObject(i);

				// optInt yields 0 when id is absent, so such an entry matches a provider whose id
				// is 0. The first match wins and later duplicates are ignored.
				if (getId() == subObj.optInt("id"))
					return ADConfig.parse(subObj);
			}

		} catch (Exception e) {
			Log.e(TAG, "loadOnlineConfig Error => " + e, e);
		}

		return null;
	}
}
