/*
 * Forwards lifecycle events of a single activity to a GamePlatform and ignores every other
 * activity. Only resume, pause and destroy are passed on; the other callbacks are empty.
 */
package com.iqiyi.sdk.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.iqiyi.sdk.platform.GamePlatform;

public class GameActivityLifeListener implements Application.ActivityLifecycleCallbacks {

	private GamePlatform mGamePlatform;
	private String gameActivityName;

	public GameActivityLifeListener(GamePlatform mGamePlatform,
			String gameActivityName) {
		this.mGamePlatform = mGamePlatform;
		this.gameActivityName = gameActivityName;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The match uses the fully qualified runtime class name, so the stored name must be
		// written in that form, and a subclass of the game activity does not match.
		if (gameActivityName.equals(activity.getClass().getName())) {
			mGamePlatform.onActivityResume();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (gameActivityName.equals(activity.getClass().getName())) {
			mGamePlatform.onActivityPause();
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (gameActivityName.equals(activity.getClass().getName())) {
			mGamePlatform.onActivityDestroy();
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

}
