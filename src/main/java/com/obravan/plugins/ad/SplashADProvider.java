/*
 * Base for splash-screen ad logic driven by a hosting FragmentActivity's lifecycle. It fixes the
 * screen orientation, and a timeout armed by loadAd moves the user on unless it is cancelled
 * first. The handler is made in onActivityCreate, so loadAd before that arms nothing. Stop cancels
 * a pending timeout, and destroy drops the handler. toNextActivity chooses between the update
 * screen and the game activity named in manifest meta-data.
 */
package com.obravan.plugins.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.obravan.app.UpdateActivity;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.updater.UpdateAgent;

public abstract class SplashADProvider {
	protected static final String TAG				= "ENJOY_AD";

	/**
	 * Delay in milliseconds before the timeout message fires.
	 */
	private static final int AD_TIMEOUT = 7000;
	private static final int MSG_AD_TIMEOUT = 1001;

	public abstract boolean isAdAvailable(final FragmentActivity activity);
	public abstract int getId();
	public abstract String getAdId();

	/**
	 * Overridable; the value goes straight to setRequestedOrientation in onActivityCreate.
	 */
	protected int getScreenOrientation() {
		// portrait
		return 1;
	}

	public void onActivityCreate(final FragmentActivity activity, Bundle bundle) {
		activity.setRequestedOrientation(getScreenOrientation());

		// Handler(Callback) binds to the Looper of the thread calling onActivityCreate, so the
		// timeout runs on that thread.
		timeoutHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Without window focus the timeout is simply dropped, and nothing here schedules
				// it again.
				if (activity.hasWindowFocus()) {
					Log.w(TAG, "SplashADProvider timeout.");
					toNextActivity(activity);
				}

				return false;
			}
		});
	}

	public boolean onActivityKeyDown(final FragmentActivity activity, int keyCode, KeyEvent event) {
		return false;
	}

	public void onActivityResume(final FragmentActivity activity) {
	}

	public void onActivityRestart(final FragmentActivity activity) {
	}

	public void onActivityPause(final FragmentActivity activity) {
	}

	/**
	 * Cancels only the pending timeout; the handler stays, so a later loadAd can arm it again.
	 */
	public void onActivityStop(final FragmentActivity activity) {
		disableTimeOutHandler();
	}

	public void onActivityDestroy(final FragmentActivity activity) {
		if (timeoutHandler != null) {
			// A null token removes every pending message and callback. Clearing the field makes
			// later loadAd and disableTimeOutHandler calls do nothing.
			timeoutHandler.removeCallbacksAndMessages(null);
			timeoutHandler = null;
		}
	}

	public void onActivityResult(final FragmentActivity activity, int requestCode, int resultCode, Intent data) {
	}

	public void onActivityRequestPermissionsResult(final FragmentActivity activity, int requestCode, String[] permissions, int[] grantResults) {
	}

	public void loadAd(final FragmentActivity activity) {
		if (timeoutHandler != null) {
			// Removing first means repeated calls restart the 7000 ms countdown rather than queue
			// several timeouts.
			timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
			timeoutHandler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, AD_TIMEOUT);
		}
	}

	protected void disableTimeOutHandler() {
		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(MSG_AD_TIMEOUT);
		}
	}

	public static void toNextActivity(final FragmentActivity activity) {
		// A static helper, so the timeout handler and ad subclasses can both call it.
		if (!BaseUtils.isValidActivity(activity))
			return;

        // A resource update mode of 7 or higher sends the user to UpdateActivity instead of the
        // game. The splash activity is finished on both paths.
        if (UpdateAgent.getUpdateInfo() != null && UpdateAgent.getUpdateInfo().getResourceUpdateMode() >= 7) {
            Intent intent = new Intent();
            intent.setClass(activity, UpdateActivity.class);
            activity.startActivity(intent);
            activity.finish();
            return;
        }

        startGameActivity(activity);
	}

	public static void startGameActivity(Activity activity) {
		try {
			if (!BaseUtils.isValidActivity(activity))
				return;

			PackageManager packageManager = activity.getPackageManager();
			// GET_META_DATA is needed, or metaData would not be filled in for the lookup below.
			ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
			// Reads the class name from this activity's own manifest entry.
			String gameActivity = activityInfo.metaData.getString("GAME_ACTIVITY");
			Log.d(TAG, "SplashADProvider GameActivity Config => " + gameActivity);

			Intent intent = new Intent();
			intent.setClass(activity, Class.forName(gameActivity));
			activity.startActivity(intent);
			activity.finish();

		} catch (Exception e) {
			// A missing meta-data key or an unknown class name lands here. It is logged, and the
			// process exits.
			Log.e(TAG, "SplashADProvider GameActivity Launch Error => " + e, e);

			e.printStackTrace();
			System.exit(0);
		}
	}

	/**
	 * Exists only between onActivityCreate and onActivityDestroy; it is null at other times.
	 */
	private Handler timeoutHandler = null;
}
