/*
 * Contract that an account provider implements. Every activity callback receives the GameActivity
 * and every application callback the GameApplication, mirroring the Android lifecycle methods of
 * the same names. Besides these come the account calls: validation, login, role submission, the
 * game center, exit, sharing, updates and the real-name calls.
 */
package com.obravan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;

import org.json.JSONObject;

/**
 * An account provider: the login, validation and lifecycle calls that AccountManager hands on.
 */
public interface IAccountProvider {

    /**
     * The provider receives its configuration as a JSONObject along with the application.
     */
    void init(GameApplication application, JSONObject config);

    void onActivityCreate(GameActivity activity, Bundle savedInstanceState);

    void onActivityRestart(GameActivity activity);

    void onActivityStart(GameActivity activity);

    void onActivityResume(GameActivity activity);

    void onApplicationLowMemory(GameApplication activity);

    void onActivityPause(GameActivity activity);

    void onActivityStop(GameActivity activity);

    void onActivityDestroy(GameActivity activity);

    void onApplicationTerminate(GameApplication activity);

    void onApplicationConfigurationChanged(GameApplication activity, Configuration newConfig);

    void onApplicationTrimMemory(GameApplication activity, int level);

    void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig);

    void onApplicationCreate(GameApplication activity);

    void onApplicationAttachBaseContext(GameApplication activity, Context base);

    void onActivitySaveInstanceState(GameActivity activity, Bundle outState);

    void onActivityRestoreInstanceState(GameActivity activity, Bundle savedInstanceState);

    /**
     * The two arrays arrive as Activity.onRequestPermissionsResult delivers them, index for index.
     */
    void onActivityRequestPermissionsResult(GameActivity activity, int requestCode, String[] permissions, int[] grantResults);

    void doValidate(GameActivity activity);

    void startLogin(GameActivity activity, String memberId, String userName, String password, int relationType);

    void startGameCenter(GameActivity activity);

    void callExtendInfoSubmit(GameActivity activity, String roleID, String roleName, String roleLevel, String zoneID, String zoneName, String extendInfo);

    void reportUserInfo(GameActivity activity, String data);

    boolean isMoreGamesEnabled();

    void viewMoreGames(GameActivity activity);

    /**
     * The callback answers the exit dialog: onExit reports whether a user was logged in, onCancel
     * that the game goes on.
     */
    void doGameExit(GameActivity activity, IExitCallback callback);

    int cleanUp();

    void onActivityNewIntent(GameActivity activity, Intent intent);

    void onAttachedToWindow(GameActivity activity);

    void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data);

    void share(String title, String text, String image, String imageUrl, String url);

    /**
     * Returns an AccountInfo whose unset audit reads -1.
     */
    AccountInfo getSDKAccountInfo();

    boolean onActivityBackPressed(GameActivity activity);

    void checkForUpdate(GameActivity activity);

    /**
     * These three calls take the game's data string as it is and answer with an int.
     */
    int checkRealNameAuth(GameActivity activity, String data);

    int startRealNameAuth(GameActivity activity, String data);

    int onUserAgreeProtocol(GameActivity activity, String data);

    /**
     * Unlike the other real-name calls, unregistering takes separate fields: the game id, the
     * site, a timestamp and a signature.
     */
    int unregisterAccount(GameActivity activity, int gameId, String webSite, String timeStamp, String signMD5);

}
