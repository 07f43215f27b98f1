/*
 * Runs as a bound Android service that hosts an SDK implementation loaded from a plugin and
 * exposes it to clients through an AIDL binder. A client first calls loadPlugin, which points the
 * plugin framework at the plugin directory and loads it. It then calls initPlatform, which creates
 * the plugin's controller class by reflection, stores it in the static api field and initializes
 * it. Each later binder method forwards to that api instance, mostly with this service as the
 * context. Until api exists, the int methods return 9, isLogin returns false, getQIYIInfo returns
 * null and the void methods do nothing. A flag set by initSliderBar gates the resume and pause
 * forwards, and destroying the service kills the whole process shortly afterwards.
 */
package com.iqiyi.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.platform.GamePlatformConstans;
import com.iqiyi.sdk.platform.GamePlatformSDKApi;
import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GamePlatformSDKService;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GamePluginManager;
import com.selnorio.plugin.utils.GameUtils;
import com.selnorio.plugin.utils.KPILog;

public class GamePlatformService extends Service {

    private final String TAG = "GamePlatformService";

    /**
     * The single binder handed out by onBind, so every bound client shares the same api instance
     * and the same slider-bar flag.
     */
    private GamePlatformSDKBinder binder = new GamePlatformSDKBinder();

    /**
     * Set only by initSliderBar after its forward returns. While it is false, onActivityResume and
     * onActivityPause forward nothing, so lifecycle events that come before the slider bar exists
     * never reach the plugin.
     */
    private boolean isInitSliderbar;

    /**
     * Loaded through the plugin's class loader in initPlatform. It must implement
     * GamePlatformSDKApi, or the cast there throws and initPlatform returns -1.
     */
    private static final String PLUGIN_CLASS_NAME = "com.selnorio.sdk.controller.OpenController";
    /**
     * The same key is used for both the plugin version lookup and the class loader lookup in
     * initPlatform.
     */
    private static final String PLUGIN_PAKAGE_NAME = "com.selnorio.sdk";
    /**
     * Static, so all binder objects share it and it outlives any one of them. It stays null until
     * initPlatform assigns it.
     */
    private static GamePlatformSDKApi api;
    /**
     * Static so that code without a service reference can post work through getHandler.
     */
    private static Handler mHandler;

    /**
     * Implements the generated AIDL stub. For calls from other processes, its methods run on
     * binder threads rather than the main thread.
     */
    private class GamePlatformSDKBinder extends GamePlatformSDKService.Stub {
        @Override
        public boolean loadPlugin(String version) throws RemoteException {
            // Opens the timing span that initPlatform closes under the same label, so the measured
            // time covers loading through initialization.
            KPILog.beginLog("插件加载时长");
            // The directory must be set before loadPlugin runs. Whether setting it succeeded is
            // only logged, and loading goes ahead either way.
            GameLog.log_d("GamePlatformService loadPlugin: setPluginApkDir success: " + iFlex.setPluginApkDir(GamePluginManager.getPluginPath()));
            iFlex.setUseHostOrientation(true);
            iFlex.setAutoExtractPluginFromAssets(false);
            iFlex.loadPlugin();
            // Returns true whenever iFlex.loadPlugin returns normally. A load that went wrong only
            // shows up later, when initPlatform cannot find the class.
            return true;
        }

        @Override
        public int initPlatform(String appId, RemoteGamePlatformInitListener listener, int mOrientationMode) throws RemoteException {
            try {
                GameLog.log_e("GamePlatformService init platform - " + android.os.Process.myPid());
                // The version is written to the shared constant first, so it is recorded even if a
                // later reflective step fails.
                GamePlatformConstans.SDKVERSION = iFlex.getPluginVersionName(PLUGIN_PAKAGE_NAME);
                // newInstance needs an accessible no-argument constructor. Once this assignment
                // runs, api keeps the instance even if a later call in this block throws and -1 is
                // returned.
                api = (GamePlatformSDKApi) iFlex.getPluginClassLoader(PLUGIN_PAKAGE_NAME)
                        .loadClass(PLUGIN_CLASS_NAME).newInstance();
                api.setMVersion("9.1.0");
                api.setIsFirstLaunchApp(GameUtils.isFirstLaunchApp(GamePlatformService.this));
                // The client's listener is passed straight through to the plugin. The orientation
                // is applied only after initialization.
                api.initPlatform(getContext(), appId, listener);
                api.setOrientation(mOrientationMode);
                // Reached only on success, so a failed initialization leaves the span opened in
                // loadPlugin without an end.
                KPILog.endLog("插件加载时长");
                // Every caught failure, including a ClassCastException from the cast above, falls
                // through to the -1 below.
                return 1;
            } catch (ClassNotFoundException e) {
                GameLog.log_e("GamePlatformService, GamePlatformSDKApi" + e);
            } catch (InstantiationException e) {
                e.printStackTrace();
                GameLog.log_e("GamePlatformService, GamePlatformSDKApi" + e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                GameLog.log_e("GamePlatformService, GamePlatformSDKApi" + e);
            } catch (Exception e) {
                e.printStackTrace();
                GameLog.log_e("GamePlatformService, GamePlatformSDKApi" + e);
            }
            return -1;
        }

        @Override
        public int createRole(String serverId, String roleId, String roleName) throws RemoteException {
            GameLog.log_i("GamePlatformService, createRole");
            if(api != null) {
                return api.createRole(getContext(), serverId, roleId, roleName);
            }
            // Returned whenever initPlatform has not yet produced an api instance. Each
            // int-returning forward below uses the same value.
            return 9;
        }

        @Override
        public int enterGame(String serverId, String roleId, String roleName) throws RemoteException {
            GameLog.log_i("GamePlatformService, enterGame");
            if(api != null) {
                return api.enterGame(getContext(), serverId, roleId, roleName);
            }
            return 9;
        }

        @Override
        public int iqiyiUserLogin() throws RemoteException {
            GameLog.log_i("GamePlatformService, iqiyiUserLogin");
            if(api != null) {
                return api.iqiyiUserLogin(getContext());
            }
            return 9;
        }

        @Override
        public int iqiyiUserLogout() throws RemoteException {
            GameLog.log_i("GamePlatformService, iqiyiUserLogout");
            if(api != null) {
                return api.iqiyiUserLogout(getContext());
            }
            return 9;
        }

        @Override
        public int iqiyiPayment(int payType, String productId, String productName, String productPrice, String extendInfo) throws RemoteException {
            GameLog.log_i("GamePlatformService, iqiyiPayment");
            if(api != null) {
                return api.iqiyiPayment(getContext(), payType, productId, productName, productPrice, extendInfo);
            }
            return 9;
        }

        @Override
        public int iqiyiChangeAccount() throws RemoteException {
            GameLog.log_i("GamePlatformService, iqiyiChangeAccount");
            if(api != null) {
                return api.iqiyiChangeAccount(getContext());
            }
            return 9;
        }

        @Override
        public boolean isLogin() throws RemoteException {
            if(api != null) {
                // A missing api yields false rather than an error, so callers cannot tell "not
                // logged in" from "not initialized".
                return api.isLogin();
            }
            return false;
        }

        @Override
        public void initSliderBar() throws RemoteException {
            GameLog.log_i("GamePlatformService, initSliderBar");
            if(api != null) {
                api.initSliderBar(getContext());
                // The flag is set only after the plugin call returns, so a throw from
                // initSliderBar leaves resume and pause forwarding turned off.
                isInitSliderbar = true;
            }
        }

        @Override
        public void addLoginListener(RemoteLoginListener listener) throws RemoteException {
            GameLog.log_i("GamePlatformService, addLoginListener");
            if(api != null) {
                api.addLoginListener(listener);
            }
        }

        @Override
        public void addPaymentListener(RemotePayListener listener) throws RemoteException {
            GameLog.log_i("GamePlatformService, addPaymentListener");
            if(api != null) {
                api.addPaymentListener(listener);
            }
        }

        @Override
        public String getQIYIInfo() throws RemoteException {
            GameLog.log_i("GamePlatformService, getQIYIInfo");
            if(api != null) {
                // Converts the plugin's info object to a String for the AIDL return. A null result
                // from the plugin would throw here, and onTransact logs it instead of passing it
                // back.
                return api.getQIYIInfo().toString();
            }
            return null;
        }

        @Override
        public void initQQLogin(String qqAppId, String qqAppKey, String redirectUri) throws RemoteException {
            GameLog.log_i("GamePlatformService, initQQLogin");
            if(api != null) {
                api.initQQLogin(qqAppId, qqAppKey, redirectUri);
            }
        }

        @Override
        public void initWeChatLogin(String weChatAppId, String weChatAppSecret) throws RemoteException {
            GameLog.log_i("GamePlatformService, initWeChatLogin");
            if(api != null) {
                api.initWeChatLogin(weChatAppId, weChatAppSecret);
            }
        }

        @Override
        public void weChatOauthResp(BaseResponse baseResp) throws RemoteException {
            GameLog.log_i("GamePlatformService, weChatOauthResp");
            if(api != null) {
                api.weChatOauthResp(baseResp);
            }
        }

        @Override
        public void getQIYIInfoAsync(RemoteQIYIInfoCallBack callBack) throws RemoteException {
            GameLog.log_i("GamePlatformService, getQIYIInfoAsync");
            if(api != null) {
                api.getQIYIInfoAsync(getContext(), callBack);
            }
        }

        @Override
        public void getQIYIUserInfoRealTime(RemoteQIYIInfoCallBack callBack) throws RemoteException {
            GameLog.log_i("GamePlatformService, getQIYIUserInfoRealTime");
            if(api != null) {
                api.getQIYIUserInfoRealTime(getContext(), callBack);
            }
        }

        @Override
        public void setGameSDKForceUpdateCallBack(GameSDKForceUpdateCallBack callback) throws RemoteException {
            if (api != null) {
                api.setGameSDKForceUpdateCallBack(callback);
            }
        }

        @Override
        public void onActivityResume() throws RemoteException {
            GameLog.log_i("GamePlatformService onActivityResume isInitSliderbar " + isInitSliderbar);
            // Both conditions must hold: no resume reaches the plugin before initPlatform has
            // succeeded and initSliderBar has run.
            if(api != null && isInitSliderbar) {
                api.onActivityResume(getContext());
            }
        }

        @Override
        public void onActivityPause() throws RemoteException {
            GameLog.log_i("GamePlatformService onActivityPause isInitSliderbar " + isInitSliderbar);
            // Uses the same gate as onActivityResume, so pause and resume reach the plugin under
            // identical conditions.
            if(api != null && isInitSliderbar) {
                api.onActivityPause(getContext());
            }
        }

        @Override
        public void onUpdateImage(GameFloatMenuCallBack callback) throws RemoteException {
            if (api != null) {
                // The AIDL method onUpdateImage maps onto the plugin's floatMenuCallBack,
                // registering the client's callback with this service as the context.
                api.floatMenuCallBack(getContext(), callback);
            }
        }

        @Override
        public void setLanternCallBack(GameLanternCallBack lanternCallBack) throws RemoteException {
            if (api != null) {
                api.setLanternCallBack(getContext(), lanternCallBack);
            }
        }

        @Override
        public void setLanternNewsHasRead(String newsId) throws RemoteException {
            if (api != null) {
                api.setLanternNewsHasRead(newsId);
            }
        }

        @Override
        public void launchPushActivityWhenClickLantern(String targetUrl) throws RemoteException {
            if (api != null) {
                api.launchPushActivityWhenClickLantern(getContext(), targetUrl);
            }
        }

        @Override
        public void openSideBar(int position, int themeResId) throws RemoteException {
            GameLog.log_i("GamePlatformService, openSideBar");
            if(api != null){
                api.openSideBar(getContext(), position, themeResId);
            }
        }

        @Override
        public void onSDKExit(GameSDKExitCallBack gameSDKExitCallBack) throws RemoteException {
            GameLog.log_i("GamePlatformService, onSDKExit");
            if(api != null) {
                // Only registers the exit callback with the plugin. This method neither stops the
                // service nor ends the process.
                api.onSDKExitCallBack(gameSDKExitCallBack);
            }
        }

        @Override
        public void launchFromGameCenter(boolean launchFromGameCenter) throws RemoteException {
            if (api != null) {
                api.setLaunchFromGameCenter(launchFromGameCenter);
            }
        }

        @Override
        public void openCustomService() throws RemoteException {
            if (api != null) {
                api.openCustomService(getContext());
            }
        }

        @Override
        public void launchPhoneBindView(RemoteGameBindPhoneCallBack callBack) throws RemoteException {
            if (api != null) {
                api.launchPhoneBindView(getContext(), callBack);
            }
        }

        @Override
        public void antiIndulge(String accountId) throws RemoteException {
            if (api != null) {
                api.antiIndulge(getContext(), accountId);
            }
        }

        @Override
        public void hideThirdLoginType(boolean hide) throws RemoteException {
            if (api != null) {
                api.hideThirdLoginType(getContext(), hide);
            }
        }

        @Override
        public void hideIqiyiLoginType(boolean hide) throws RemoteException {
            if (api != null) {
                api.hideIqiyiLoginType(getContext(), hide);
            }
        }

        @Override
        public void setPersonalityColor(String colorString, int alpha) throws RemoteException {
            if (api != null) {
                api.setPersonalityColor(colorString, alpha);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                // Every transaction goes through here, so any RuntimeException thrown by a
                // forwarded call, plugin code included, is caught and logged instead of
                // propagating. A RemoteException is not caught.
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                e.printStackTrace();
                GameLog.log_e("GamePlatformService Unexpected remote exception : " + e.toString());
                // In Binder's contract, false means the transaction was not handled, so the caller
                // does not get a normal reply.
                return false;
            }
        }
    }

    public GamePlatformService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        GameLog.log_d("GamePlatformService onBind processID : " + android.os.Process.myPid());
        // The field is already set when the service is constructed, so this branch only matters if
        // it has been cleared. Every bind returns the same object.
        if (binder == null) {
            binder = new GamePlatformSDKBinder();
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so this handler is bound to the main looper and its
        // posted work runs there.
        mHandler = new Handler();
    }

    public static Handler getHandler() {
        // If this is called before onCreate, the handler binds to the calling thread's looper. A
        // thread without a looper makes the Handler constructor throw.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        return mHandler;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GameLog.log_d("GamePlatformService, onDestroy");
        // The kill is posted with a 150 ms delay, so onDestroy returns before the process ends.
        // Killing the process also discards the static api and handler, so the next start must
        // call loadPlugin and initPlatform again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GameLog.log_i("GamePlatformService exit");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }, 150);
    }

    /**
     * Supplies the service itself as the Context for the plugin calls that take one, so the plugin
     * receives a Service context rather than an Activity.
     */
    private GamePlatformService getContext() {
        return this;
    }
}
