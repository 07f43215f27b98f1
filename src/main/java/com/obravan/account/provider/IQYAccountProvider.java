/*
 * Connects the game's account flow to the GamePlatform SDK. The SDK gets the application at
 * attachBaseContext and is initialised in onActivityCreate with GAME_ID from the provider config.
 * startLogin registers a LoginListener and then opens the SDK login. A successful login or account
 * switch stores the returned GameUser in mUser and calls GameActivity.startValidate; doValidate
 * later sends that user's uid, timestamp and sign through Api.validate. Exit, account change and
 * role info are forwarded to the SDK, and WX_APP_ID is shared with the WeChat callback activity.
 */
package com.obravan.account.provider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.obravan.account.AccountProvider;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.net.Api;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.platform.GamePlatform;
import com.iqiyi.sdk.platform.GameUser;

import org.json.JSONObject;

/**
 * 描述说明：爱奇艺帐户接入
 */
public class IQYAccountProvider extends AccountProvider {
    private static final String TAG = "ENJOY_GAME";

    /**
     * Set to true only in the initPlatform success callback, and never cleared in this class.
     */
    public static boolean IQY_INIT = false;
    /** default regional ID, ddz */
    private static final String REGIONAL_ID = "ddz";
    /** default ID for games server, ppsmobile_s1 */
    public static final String SERVER_ID = "ppsmobile_s1";

    /**
     * Static so WXEntryActivity can read it without a provider instance; optString leaves it empty
     * instead of throwing when the key is absent.
     */
    public static String WX_APP_ID;

    private String mGameId = null;
    /**
     * Null until a login or account switch succeeds; doGameExit treats null as nobody logged in.
     */
    private GameUser mUser = null;

    /**
     * These validation fields are reset by startLogin before every login, so no values from an
     * earlier attempt reach Api.validate.
     */
    private String mMemberId = "";
    private String mUserName = "";
    private String mPassword = "";
    private int mValidateMode = 1;

    /**
     * Set by doGameExit so the SDK's exitGame callback can finish the exit; while null, that
     * callback finishes the activity instead.
     */
    private IExitCallback mExitCallback = null;

    @Override
    public void onApplicationAttachBaseContext(GameApplication application, Context base) {
        // Registers the application with the SDK before any activity-level initPlatform call.
        GamePlatform.getInstance().initApplication(application);
    }

    @Override
    public void onActivityCreate(final GameActivity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);
        try {
            JSONObject curConfig = getConfig();
            // getJSONObject and getString throw when CONFIG or GAME_ID is missing; the catch below
            // logs it, initPlatform is never called and IQY_INIT stays false.
            JSONObject config = curConfig.getJSONObject("CONFIG");
            mGameId = config.getString("GAME_ID");
            WX_APP_ID = config.optString("WX_APP_ID");

            // The result arrives through the listener, so IQY_INIT may still be false when this
            // method returns.
            GamePlatform.getInstance().initPlatform(activity, mGameId, new GamePlatformInitListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "IQY initPlatform onSuccess.");
                    IQY_INIT = true;
                }

                @Override
                public void onFail(String msg) {
                    Log.e(TAG, "IQY initPlatform onFail => " + msg);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "IQY Init Error => " + e, e);
        }
    }

    @Override
    public void onActivityResume(GameActivity activity) {
        super.onActivityResume(activity);
    }

    @Override
    public void onActivityPause(GameActivity activity) {
        super.onActivityPause(activity);
    }

    @Override
    public void doValidate(GameActivity activity) {
        // Depends on mUser having been set by loginResult or changeAccountSuccess; the numeric
        // timestamp is sent as a string.
        Api.validate(activity.getApplicationContext(), new BaseGame.MyApiRequestListener(), mUserName, mMemberId, mPassword,
                mGameId, mValidateMode, mUser.uid, String.valueOf(mUser.timestamp), mUser.sign);
    }

    @Override
    public void startLogin(final GameActivity activity, String userId, String token, String ext, int mode) {
        Log.d(TAG, "Start IQY Login => " + mode + " : " + userId + "," + token);

        mMemberId = "";
        mUserName = "";
        mPassword = "";
        mValidateMode = 1;

        // A new listener is added on every startLogin call and captures this activity for
        // exitGame.
        GamePlatform.getInstance().addLoginListener(new LoginListener() {
            @Override
            public void exitGame() {
                Log.d(TAG, "IQY exitGame");

                if (mExitCallback != null) {
                    mExitCallback.onExit(true);
                } else {
                    activity.finish();
                }
            }

            @Override
            public void logout() {
                Log.d(TAG, "IQY logout");

                // Logout reports code 4 to the game, the same code used when the account changes.
                GameActivity.loginCallback(4);
            }

            @Override
            public void changeAccountCancle() {
                Log.d(TAG, "IQY changeAccountCancle.");
            }

            @Override
            public void loginResult(int code, GameUser user) {
                Log.d(TAG, "IQY loginResult: " + code + " : " + user);

                // if login success
                if (code == 1) {
                    // On code 1 the slider bar is shown, the user is kept for doValidate, and
                    // validation starts; any other code reports 3 to the game.
                    GamePlatform.getInstance().initSliderBar(activity);
                    mUser = user;

                    Log.d(TAG, "IQY loginResult uid  : " + user.uid);
                    Log.d(TAG, "IQY loginResult time : " + user.timestamp);
                    // Only whether a sign exists is logged; its value is masked.
                    Log.d(TAG, "IQY loginResult sign : " + (user.sign != null ? "***" : null));

                    GameActivity.startValidate();
                } else {
                    GameActivity.loginCallback(3);
                }
            }

            @Override
            public void changeAccountSuccess(int code, GameUser user) {
                Log.d(TAG, "IQY changeAccountSuccess: " + code + " : " + user.uid);

                // The game first gets code 4, then the new user replaces mUser and validation
                // starts again. The code argument is not checked.
                GameActivity.loginCallback(4);

                mUser = user;
                Log.d(TAG, "IQY loginResult uid  : " + user.uid);
                Log.d(TAG, "IQY loginResult time : " + user.timestamp);
                Log.d(TAG, "IQY loginResult sign : " + (user.sign != null ? "***" : null));

                GameActivity.startValidate();
            }

        });

        GamePlatform.getInstance().iqiyiUserLogin(activity);
    }

    @Override
    public void doGameExit(GameActivity activity, IExitCallback callback) {
        Log.d(TAG, "IQY Exit Called");

        // With nobody logged in there is no SDK logout to wait for, so the exit completes at once.
        if (mUser == null) {
            callback.onExit(true);
            return;
        }

        // Kept so the exitGame listener can call onExit(true) once the SDK logout has finished.
        mExitCallback = callback;
        GamePlatform.getInstance().iqiyiUserLogout(activity);
    }

    @Override
    public void callExtendInfoSubmit(GameActivity activity, String json, String roleId, String balance, String level,
            String nickname, String blockId) {
        // entergame or createrole
        if (GameActivity.s_isReg) {
            // GameActivity.s_isReg decides whether the role info counts as a new role or as
            // entering the game; both use the fixed server and regional IDs.
            GamePlatform.getInstance().createRole(activity, SERVER_ID, REGIONAL_ID, json);
        } else {
            GamePlatform.getInstance().enterGame(activity, SERVER_ID, REGIONAL_ID, json);
        }
    }

    @Override
    public void startGameCenter(GameActivity activity) {
        // The game center entry opens the SDK's account switch; its result comes back through
        // changeAccountSuccess or changeAccountCancle.
        GamePlatform.getInstance().iqiyiChangeAccount(activity);
    }

}
