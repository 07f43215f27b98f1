package com.iqiyi.sdk.service.aidl;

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

interface GamePlatformSDKService {
    boolean loadPlugin(String version);
    int initPlatform(String appId, RemoteGamePlatformInitListener listener, int mOrientationMode);
    int createRole(String serverId, String roleId, String roleName);
    int enterGame(String serverId, String roleId, String roleName);
    int iqiyiUserLogin();
    int iqiyiUserLogout();
    int iqiyiPayment(int payType, String productId, String productName, String productPrice, String extendInfo);
    int iqiyiChangeAccount();
    boolean isLogin();
    void initSliderBar();
    void addLoginListener(RemoteLoginListener listener);
    void addPaymentListener(RemotePayListener listener);
    String getQIYIInfo();
    void initQQLogin(String qqAppId, String qqAppKey, String redirectUri);
    void initWeChatLogin(String weChatAppId, String weChatAppSecret);
    void weChatOauthResp(in BaseResponse baseResp);
    void getQIYIInfoAsync(RemoteQIYIInfoCallBack callBack);
    void getQIYIUserInfoRealTime(RemoteQIYIInfoCallBack callBack);
    void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack callback);
    void onActivityResume();
    void onActivityPause();
    void onUpdateImage(GameFloatMenuCallBack callback);
    void setLanternCallBack(GameLanternCallBack lanternCallBack);
    void setLanternNewsHasRead(String newsId);
    void launchPushActivityWhenClickLantern(String targetUrl);
    void openSideBar(int position, int themeResId);
    void onSDKExit(GameSDKExitCallBack gameSDKExitCallBack);
    void launchFromGameCenter(boolean launchFromGameCenter);
    void openCustomService();
    void launchPhoneBindView(RemoteGameBindPhoneCallBack callBack);
    void antiIndulge(String accountId);
    void hideThirdLoginType(boolean hide);
    void hideIqiyiLoginType(boolean hide);
    void setPersonalityColor(String colorString, int alpha);
}
