/*
 * Declares the calls a game makes into the platform SDK: initialisation with an app id, login,
 * account change, logout, payment, role creation and game entry, plus user info, third-party login
 * setup, side bar, float menu and lantern, phone binding and anti-indulgence. Results come back
 * through two routes: the int return values of the action methods, and the listener and callback
 * types from the aidl package, which are registered either through setters and add methods or as
 * arguments.
 */
package com.iqiyi.sdk.platform;

import android.content.Context;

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

public interface GamePlatformSDKApi {
	public int initPlatform(Context context,String appid,RemoteGamePlatformInitListener initListener);
	public int iqiyiUserLogin(Context context);
	public void setLaunchFromGameCenter(boolean isLaunchFrom);
	public int iqiyiChangeAccount(Context context);
	public int iqiyiPayment(Context context, int amount, String txid,String other,String amountDesc,String subject);
	public int createRole(Context context, String serverID, String roleID,String roleName);
	public int enterGame(Context context, String serverID, String roleID,String roleName);
	public int iqiyiUserLogout(Context context);
	public void setOrientation(int mOrientation);
	/**
	 * Login results are delivered here through the registered listener, not through the int that
	 * iqiyiUserLogin returns.
	 */
	public void addLoginListener(RemoteLoginListener loginListener);
	public boolean isLogin();
	public void addPaymentListener(RemotePayListener payListener);
	public void onActivityResume(Context context);
	public void onActivityPause(Context context);
	public void initSliderBar(Context context);
	/**
	 * Returns the info synchronously as JSON; getQIYIInfoAsync below delivers it through a
	 * callback instead.
	 */
	public JSONObject getQIYIInfo();
	public void getQIYIInfoAsync(Context context,RemoteQIYIInfoCallBack callback);
	public void weChatOauthResp(BaseResponse resp);
	public void initWeChatLogin(String appId,String appkey);
	public void initQQLogin(String appId,String appkey,String redirectUri);
	public void onSDKExitCallBack(GameSDKExitCallBack callBack);
	public void launchPhoneBindView(Context context,RemoteGameBindPhoneCallBack gameBindPhoneCallBack);
	public void launchPushActivityWhenClickLantern(Context context,String uriStr);
	public void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack sdkForceUpdateCallBack);
	public void setIsFirstLaunchApp(boolean isFirstLaunchApp);
	/**
	 * x and y give the on-screen position at which the side bar is opened.
	 */
	public void openSideBar(Context context,int x,int y);
	public void setLanternNewsHasRead(String newsId);
	public void floatMenuCallBack(final Context context,GameFloatMenuCallBack iqiyiFloatMenuCallBack);
	public void setLanternCallBack(Context context,GameLanternCallBack lanternCallBack);
	public void setMVersion(String mVersion);
	public void getQIYIUserInfoRealTime(Context context,RemoteQIYIInfoCallBack infoCallBack);// 实时获取用户信息
	public void setPersonalityColor(String backgroundColor,int alpha);
	public void hideIqiyiLoginType(Context context, boolean hideIqiyiLogin);
	public void hideThirdLoginType(Context context, boolean isHide);
	public void openCustomService(Context context);
	public void antiIndulge(Context context,String msgType);

}
