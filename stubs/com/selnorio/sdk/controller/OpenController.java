/*
 * Stand-in for the platform plugin's controller (the plugin APK can't be had here): a plain
 * sign-in and billing stand-in. Init succeeds; login reports a user made from the call; change of
 * account reports a new user; logout (the game's exit) reports the logout, then the exit; a
 * payment answers unpaid (ERRORPAYMENT) unless a test has called setPayResult. Results go to the
 * last login and payment listeners given (a new one replaces the old). No phone is bound, and the
 * bind view binds none; the float menu and lantern callbacks are kept for the plugin's own news;
 * every other call is logged.
 */
package com.selnorio.sdk.controller;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.platform.GameSDKResultCode;
import com.iqiyi.sdk.platform.GameUser;
import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;

import org.json.JSONObject;

public class OpenController implements GamePlatformSDKApi {

    private static final String TAG = "OpenController";

    private static int sPayResult = GameSDKResultCode.ERRORPAYMENT;

    /** For a test's own call only: the result the next payments report. */
    public static void setPayResult(int result) {
        sPayResult = result;
    }

    private RemoteLoginListener loginListener;
    private RemotePayListener payListener;
    private GameUser user;
    private GameFloatMenuCallBack floatMenuCallBack;
    private GameLanternCallBack lanternCallBack;

    private static void log(String call) {
        Log.i(TAG, call);
    }

    @Override
    public int initPlatform(Context context, String appid, RemoteGamePlatformInitListener initListener) {
        log("initPlatform " + appid);
        try {
            initListener.onSuccess();
        } catch (RemoteException e) {
            return -1;
        }
        return 1;
    }

    private GameUser newUser(Context context) {
        GameUser u = new GameUser();
        u.uid = String.valueOf(Math.abs((context.getPackageName() + System.nanoTime()).hashCode()));
        u.name = "player" + u.uid;
        u.nickName = u.name;
        u.timestamp = (int) (System.currentTimeMillis() / 1000);
        u.sign = "";
        return u;
    }

    @Override
    public int iqiyiUserLogin(Context context) {
        log("iqiyiUserLogin");
        user = newUser(context);
        try {
            if (loginListener != null) {
                loginListener.loginResult(GameSDKResultCode.SUCCESSLOGIN, user);
            }
        } catch (RemoteException ignored) {
        }
        return 1;
    }

    @Override
    public int iqiyiChangeAccount(Context context) {
        log("iqiyiChangeAccount");
        user = newUser(context);
        try {
            if (loginListener != null) {
                loginListener.changeAccountSuccess(GameSDKResultCode.SUCCESSLOGIN, user);
            }
        } catch (RemoteException ignored) {
        }
        return 1;
    }

    @Override
    public int iqiyiUserLogout(Context context) {
        log("iqiyiUserLogout");
        user = null;
        try {
            if (loginListener != null) {
                loginListener.logout();
                loginListener.exitGame();
            }
        } catch (RemoteException ignored) {
        }
        return 1;
    }

    @Override
    public int iqiyiPayment(Context context, int amount, String txid, String other, String amountDesc, String subject) {
        log("iqiyiPayment " + amount + " " + txid + " " + other + " " + amountDesc + " " + subject);
        try {
            if (payListener != null) {
                payListener.paymentResult(sPayResult);
            }
        } catch (RemoteException ignored) {
        }
        return 1;
    }

    @Override
    public void onSDKExitCallBack(GameSDKExitCallBack callBack) {
        log("onSDKExitCallBack");
    }

    @Override
    public void addLoginListener(RemoteLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public void addPaymentListener(RemotePayListener payListener) {
        this.payListener = payListener;
    }

    @Override
    public boolean isLogin() {
        return user != null;
    }

    @Override
    public JSONObject getQIYIInfo() {
        JSONObject info = new JSONObject();
        try {
            if (user != null) {
                info.put("uid", user.uid).put("name", user.name);
            }
        } catch (Exception ignored) {
        }
        return info;
    }

    @Override
    public void getQIYIInfoAsync(Context context, RemoteQIYIInfoCallBack callback) {
        try {
            callback.onResult(getQIYIInfo().toString());
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void getQIYIUserInfoRealTime(Context context, RemoteQIYIInfoCallBack infoCallBack) {
        getQIYIInfoAsync(context, infoCallBack);
    }

    @Override
    public void setLaunchFromGameCenter(boolean isLaunchFrom) {
        log("setLaunchFromGameCenter " + isLaunchFrom);
    }

    @Override
    public int createRole(Context context, String serverID, String roleID, String roleName) {
        log("createRole " + serverID + " " + roleID + " " + roleName);
        return 1;
    }

    @Override
    public int enterGame(Context context, String serverID, String roleID, String roleName) {
        log("enterGame " + serverID + " " + roleID + " " + roleName);
        return 1;
    }

    @Override
    public void setOrientation(int mOrientation) {
        log("setOrientation " + mOrientation);
    }

    @Override
    public void onActivityResume(Context context) {
        log("onActivityResume");
    }

    @Override
    public void onActivityPause(Context context) {
        log("onActivityPause");
    }

    @Override
    public void initSliderBar(Context context) {
        log("initSliderBar");
    }

    @Override
    public void weChatOauthResp(BaseResponse resp) {
        log("weChatOauthResp " + resp);
    }

    @Override
    public void initWeChatLogin(String appId, String appkey) {
        log("initWeChatLogin " + appId);
    }

    @Override
    public void initQQLogin(String appId, String appkey, String redirectUri) {
        log("initQQLogin " + appId);
    }

    @Override
    public void launchPhoneBindView(Context context, RemoteGameBindPhoneCallBack gameBindPhoneCallBack) {
        log("launchPhoneBindView");
        try {
            gameBindPhoneCallBack.onBindPhoneFail();
        } catch (RemoteException ignored) {
        }
    }

    @Override
    public void launchPushActivityWhenClickLantern(Context context, String uriStr) {
        log("launchPushActivityWhenClickLantern " + uriStr);
    }

    @Override
    public void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack sdkForceUpdateCallBack) {
        log("setGameSDKForceUpdateCallBack");
    }

    @Override
    public void setIsFirstLaunchApp(boolean isFirstLaunchApp) {
        log("setIsFirstLaunchApp " + isFirstLaunchApp);
    }

    @Override
    public void openSideBar(Context context, int x, int y) {
        log("openSideBar " + x + " " + y);
    }

    @Override
    public void setLanternNewsHasRead(String newsId) {
        log("setLanternNewsHasRead " + newsId);
    }

    @Override
    public void floatMenuCallBack(Context context, GameFloatMenuCallBack iqiyiFloatMenuCallBack) {
        log("floatMenuCallBack");
        floatMenuCallBack = iqiyiFloatMenuCallBack;
    }

    @Override
    public void setLanternCallBack(Context context, GameLanternCallBack lanternCallBack) {
        log("setLanternCallBack");
        this.lanternCallBack = lanternCallBack;
    }

    @Override
    public void setMVersion(String mVersion) {
        log("setMVersion " + mVersion);
    }

    @Override
    public void setPersonalityColor(String backgroundColor, int alpha) {
        log("setPersonalityColor " + backgroundColor + " " + alpha);
    }

    @Override
    public void hideIqiyiLoginType(Context context, boolean hideIqiyiLogin) {
        log("hideIqiyiLoginType " + hideIqiyiLogin);
    }

    @Override
    public void hideThirdLoginType(Context context, boolean isHide) {
        log("hideThirdLoginType " + isHide);
    }

    @Override
    public void openCustomService(Context context) {
        log("openCustomService");
    }

    @Override
    public void antiIndulge(Context context, String msgType) {
        log("antiIndulge " + msgType);
    }
}
