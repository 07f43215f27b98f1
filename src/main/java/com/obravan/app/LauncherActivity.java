/*
 * Runs the app's first screen: it records the launch Intent's data URI, goes full screen with the
 * screen kept on, and asks ADManager for a splash ad provider. If permissions must be requested
 * and auto-request is on, loading waits until the permission dialog flow calls back; otherwise it
 * starts at once. loadAd starts location updates and then either hands control to the provider's
 * splash ad or moves straight on through SplashADProvider.toNextActivity. Lifecycle, result,
 * permission and key callbacks are forwarded to the provider while one is held, and the static
 * getters expose the saved URI and orientation to other classes in the package.
 */
package com.obravan.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.obravan.config.ConfigManager;
import com.obravan.permission.Action;
import com.obravan.permission.PermissionHelper;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.ad.SplashADProvider;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOUtils;

import java.util.List;

public class LauncherActivity extends FragmentActivity {

    /**
     * Static, so the URI outlives this activity instance and can be read later through
     * getLaunchUri; each onCreate overwrites it, with null when there is no Intent.
     */
    private static Uri mLaunchUri;
    /**
     * Stays portrait until loadAd stores the orientation actually requested, which can differ when
     * the provider set its own in onActivityCreate.
     */
    private static int _activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    private SplashADProvider mSplashAdProvider = null;
    /**
     * Keeps loadAd to one run per activity instance, even though the permission flow can reach it
     * through either of its two callbacks.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLaunchUri = getIntent() == null ? null : getIntent().getData();

        BaseUtils.forceFullScreen(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mSplashAdProvider = ADManager.getInstance().getSplashAdProvider(this);
        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityCreate(this, savedInstanceState);
        } else {
            // Without a provider nothing else picks an orientation, so portrait is fixed here and
            // is what loadAd later records.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (PermissionHelper.needRequestPermission(this) && PermissionHelper.autoRequestNecessaryPermission()) {
            Action<List<String>> successAction = new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    loadAd();
                }
            };
            // The same action is passed for both outcomes, so the splash flow goes on whether the
            // permissions are granted or refused; 0x51 is the request code handed to the helper.
            PermissionHelper.requestNecessaryPermissionsWithDescDialog(this, successAction, successAction, 0x51);
        } else {
            loadAd();
        }
    }

    private void loadAd() {
        if (isLoaded) {
            return;
        }
        isLoaded = true;
        // Location settings come from the "LOCATION" object of the bundled config; optJSONObject
        // yields null when that key is absent.
        GEOUtils.startLocationUpdate(getApplicationContext(), ConfigManager.getConfig(this).optJSONObject("LOCATION"));
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the orientation read and the provider calls happen on the UI thread
        // whichever path reached loadAd.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _activityOrientation = getRequestedOrientation();

                if (null != mSplashAdProvider) {
                    // An ad event carrying the provider's id and ad id is reported to ADManager
                    // before the provider is asked to load.
                    ADManager.getInstance().onAdEvent(false, 1, 0, mSplashAdProvider.getId(), mSplashAdProvider.getAdId(), null);
                    mSplashAdProvider.loadAd(LauncherActivity.this);
                } else {
                    SplashADProvider.toNextActivity(LauncherActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityPause(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityRestart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityDestroy(this);
            // Cleared after destroy so that any later callback on this instance skips the
            // provider.
            mSplashAdProvider = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (null != mSplashAdProvider) {
            mSplashAdProvider.onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The provider sees each key first; if it returns true the key is consumed and default
        // handling is skipped.
        if (null != mSplashAdProvider && mSplashAdProvider.onActivityKeyDown(this, keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    static Uri getLaunchUri() {
        return mLaunchUri;
    }

    static int getActivityOrientation() {
        return _activityOrientation;
    }
}
