package com.obravan.plugins.share.provider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.plugins.share.ShareProvider;
import com.obravan.sdk.common.utils.ApkUtils;

import org.json.JSONObject;

/**
 * Shares through the system's share sheet (ACTION_SEND). The bridge hands launchShare the game's
 * (channel, orientation, params, callback): params is the text shared, channel the package of the
 * app to share to (empty: any), callback the script function told the outcome. No account binding.
 */
public class SystemShareProvider implements ShareProvider {

    @Override
    public void onApplicationCreate(GameApplication application, JSONObject config) {
    }

    @Override
    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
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

    /** 1 when the share sheet opened, 0 when nothing handles it (the app isn't installed); the callback is told the same. */
    @Override
    public int launchShare(GameActivity activity, String channel, String orientation, String params, String callback) {
        // Plain text only: params goes in EXTRA_TEXT, and orientation is never read.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, params);
        int result = 1;
        try {
            // With a package set, the intent goes straight to that app. If the app isn't
            // installed, startActivity throws ActivityNotFoundException and the result becomes 0.
            if (channel != null && channel.length() > 0) {
                send.setPackage(channel);
                activity.startActivity(send);
            } else {
                // With no package, the chooser lets the user pick any app. No title is passed.
                activity.startActivity(Intent.createChooser(send, null));
            }
        } catch (ActivityNotFoundException e) {
            result = 0;
        }
        // The callback is called only when one is named. The same result is returned either way.
        if (callback != null && callback.length() > 0) {
            GameActivity.callGameFunction(callback, result);
        }
        return result;
    }

    @Override
    public int isUserBindEnabled(GameActivity activity, String platform) {
        // Binding is never enabled here.
        return 0;
    }

    @Override
    public int launchUserBind(GameActivity activity, String platform, String action) {
        // Always -1, since this provider does no binding.
        return -1;
    }

    @Override
    public void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig) {
    }

    @Override
    public void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onActivityNewIntent(GameActivity activity, Intent intent) {
    }

    /** 1 when the app of that package is installed, else 0. */
    @Override
    public int getInstallParams(GameActivity activity, String platform) {
        // platform is used as the package name to look up.
        return ApkUtils.isAppInstalled(activity, platform) ? 1 : 0;
    }
}
