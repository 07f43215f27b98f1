/*
 * Contract for a pluggable share backend: the host forwards application and activity lifecycle
 * events to it, and the game calls launchShare, the account-bind methods and getInstallParams,
 * each of which answers with an int code.
 */
package com.obravan.plugins.share;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * A share provider, named by SHARE.CLASS in the settings.
 */
public interface ShareProvider {

    void onApplicationCreate(GameApplication application, JSONObject config);

    void onActivityCreate(GameActivity activity, Bundle savedInstanceState);

    void onActivityResume(GameActivity activity);

    void onActivityPause(GameActivity activity);

    void onActivityStop(GameActivity activity);

    void onActivityDestroy(GameActivity activity);

    /**
     * SystemShareProvider reads these four strings by position as target package, orientation,
     * shared text and callback name, not by these parameter names, and returns 1 when the share
     * opened, else 0.
     */
    int launchShare(GameActivity activity, String shareWay, String title, String content, String picUrl);

    int isUserBindEnabled(GameActivity activity, String platform);

    int launchUserBind(GameActivity activity, String platform, String action);

    void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig);

    void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data);

    void onActivityNewIntent(GameActivity activity, Intent intent);

    int getInstallParams(GameActivity activity, String platform);
}
