/*
 * Wraps a bound SDK service behind one process-wide singleton that the game calls for init, login,
 * payment, account switching and the floating side menu. Setup runs in order: initPlatform records
 * the host activity and listener, loadPlugin binds the service, and the connection callback then
 * loads the plugin, initializes the remote platform and registers force-update and exit handlers.
 * Most public calls go through connectedService and, when no binder is held, return 9, false or
 * null, or only log. Listener wrappers turn game callbacks into remote stubs that hop back to the
 * UI thread. Flags shared by the callbacks track connection, deliberate unbinds, service death and
 * side menu readiness, so a lost service is rebound and an interrupted login is retried.
 */
package com.iqiyi.sdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.iqiyi.iflex.iFlex;
import com.iqiyi.sdk.listener.GameActivityLifeListener;
import com.iqiyi.sdk.listener.GameBindPhoneCallBack;
import com.iqiyi.sdk.listener.GamePlatformInitListener;
import com.iqiyi.sdk.listener.LoginListener;
import com.iqiyi.sdk.listener.PayListener;
import com.iqiyi.sdk.listener.QIYIInfoCallBack;
import com.iqiyi.sdk.service.GamePlatformService;
import com.iqiyi.sdk.service.aidl.BaseResponse;
import com.iqiyi.sdk.service.aidl.GameFloatMenuCallBack;
import com.iqiyi.sdk.service.aidl.GameLanternCallBack;
import com.iqiyi.sdk.service.aidl.GamePlatformSDKService;
import com.iqiyi.sdk.service.aidl.GameSDKExitCallBack;
import com.iqiyi.sdk.service.aidl.GameSDKForceUpdateCallBack;
import com.iqiyi.sdk.service.aidl.LanternNewsModel;
import com.iqiyi.sdk.service.aidl.RemoteGameBindPhoneCallBack;
import com.iqiyi.sdk.service.aidl.RemoteGamePlatformInitListener;
import com.iqiyi.sdk.service.aidl.RemoteLoginListener;
import com.iqiyi.sdk.service.aidl.RemotePayListener;
import com.iqiyi.sdk.service.aidl.RemoteQIYIInfoCallBack;
import com.iqiyi.sdk.widget.FloatLanternToast;
import com.iqiyi.sdk.widget.SmallFloatMenu;
import com.selnorio.BasePlatform;
import com.selnorio.plugin.utils.CPResourceUtil;
import com.selnorio.plugin.utils.GameConfigs;
import com.selnorio.plugin.utils.GameConstants;
import com.selnorio.plugin.utils.GameLog;
import com.selnorio.plugin.utils.GameUtils;
import com.selnorio.plugin.utils.PingBackController;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GamePlatform extends BasePlatform {

    public static final int OPEN_NORMAL = 100;//普通
    public static final int OPEN_PRIVILEGE = 101;//特权
    public static final int OPEN_BACKPACK = 102;//背包
    public static final int OPEN_WELFARE = 103;//福利
    public static final int OPEN_PERSONAL_CENTER = 104;//个人中心
    public static final int OPEN_NEWS = 105;//消息中心
    public static final int OPEN_ACTIVITY = 106;//活动中心
    protected static String type = "-1";
    protected static String level = "-1";
    private static final String TAG = "GamePlatform";
    private static GamePlatform ppsPlatform;

    /**
     * Lazily creates the single instance on first call. Every later call returns that same object,
     * so all connection state and flags below are shared by every caller.
     */
    public static GamePlatform getInstance() {
        if (ppsPlatform == null) {
            ppsPlatform = new GamePlatform();
        }
        return ppsPlatform;
    }


    /**
     * Binder proxy set in onServiceConnected and cleared on disconnect. It is null until the first
     * connection, which is why public calls read it through connectedService.
     */
    private GamePlatformSDKService gamePlatformSDKService;
    /**
     * Remote init listener kept so onServiceConnected can hand it to the service's initPlatform
     * once the binder arrives. initPlatform runs before the bind, so this is set by then.
     */
    private RemoteGamePlatformInitListener initListener;
    /**
     * Last user id reported by loginResult or changeAccountSuccess. The delayed side bar task
     * passes it to the floating menu, so a login must arrive before that task runs for the menu to
     * get a real id.
     */
    private String uid;
    /**
     * Activity given to initPlatform. It is used for binding, unbinding, resource lookups and
     * every runOnUiThread hop, so any method that touches it needs initPlatform to have run first.
     */
    private Activity hostActivity;
    /**
     * Set only by the delayed side bar tasks and changeAccountCancle, and cleared by
     * resetAllStatus and SDK exit. onActivityResume and onActivityPause forward nothing while it
     * is false.
     */
    private boolean initSideBar;
    /**
     * Replaced with a new connection object on each bind that gets past the connected check. Every
     * unbindService call passes this field, so it must be the object from the latest bind.
     */
    private GameSDKServiceConnection conn = null;
    /**
     * Set before the force-update cancel path and the SDK exit path unbind. While it is true,
     * onServiceDisconnected returns at once instead of marking the service dead and rebinding.
     */
    private boolean initiativeConntection;
    /**
     * Guards against handling a connection twice. It is set at the start of onServiceConnected,
     * reset when that setup throws, and cleared on disconnect, unbind and loadPlugin so a later
     * bind is not skipped.
     */
    private boolean serviceConnected;
    /**
     * Set when the service drops without a deliberate unbind. On the next connection, if a login
     * was in progress (isDoLoginAction), the login flow is started again.
     */
    private boolean serviceDead;
    /**
     * Lifecycle callbacks registered on the Application in initPlatform. The same instance is
     * unregistered in onActivityDestroy, so the field must not be replaced in between.
     */
    private GameActivityLifeListener mGameActivityLifeListener;

    private GamePlatform() {
        // Runs once, because the only caller is getInstance. It sets the shared default country
        // before any other setup runs.
        GamePlatformConstans.defaultCountry = GamePlatformConstans.Country.China;
    }

    /**
     * Receives the binder from bindService. Its two callbacks move the platform between connected,
     * deliberately unbound and dead-then-rebinding states.
     */
    private class GameSDKServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The whole setup sits in one try. Any failure, including a remote call throwing or
            // hostActivity being unusable, is logged and serviceConnected is cleared so a later
            // bind can try again.
            try {
                // A second callback for a connection that was already handled is ignored, so the
                // plugin is not loaded and the platform not initialized twice.
                if (serviceConnected) {
                    return;
                } else {
                    serviceConnected = true;
                }
                GameLog.log_d("GamePlatform service connected " + android.os.Process.myPid());
                gamePlatformSDKService = GamePlatformSDKService.Stub.asInterface(service);
                // The plugin is loaded before initPlatform, so the remote init works with the game
                // id already set by the local initPlatform.
                gamePlatformSDKService.loadPlugin(GameConfigs.GAMEID);
                // The host's requested orientation goes to the service so its screens can match
                // the game. The init result reaches the game through initListener.
                gamePlatformSDKService.initPlatform(GameConfigs.GAMEID, initListener, hostActivity.getRequestedOrientation());
                // Colors are pushed right after remote init. This needs both the binder and
                // hostActivity, which are both available by now.
                setPersonalityColor();

                gamePlatformSDKService.setGameSDKForceUpdateCallBack(new GameSDKForceUpdateCallBack.Stub() {
                    @Override
                    public void onSuccess() throws RemoteException {

                    }

                    // When the user declines a forced update, the service is unbound on purpose
                    // and the game is shut down. The flag is set first so the disconnect does not
                    // trigger a rebind.
                    @Override
                    public void onCancel() throws RemoteException {
                        initiativeConntection = true;
                        hostActivity.unbindService(conn);
                        serviceConnected = false;
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A Handler created inside the UI-thread Runnable uses the main
                                // looper. The 100 ms delay lets the current UI work finish before
                                // the activity is finished and the process exits with status 0.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hostActivity.finish();
                                        System.exit(0);
                                    }
                                }, 100);

                            }
                        });
                    }


                });

                // On an exit signal from the service, the platform unbinds on purpose and clears
                // the side bar flag. Resume and pause then stop forwarding until the side bar is
                // set up again.
                gamePlatformSDKService.onSDKExit(new GameSDKExitCallBack.Stub() {

                    @Override
                    public void onExit(int exitCode) throws RemoteException {
                        GameLog.log_i("GamePlatform onSDKExit");
                        initiativeConntection = true;
                        hostActivity.unbindService(conn);
                        serviceConnected = false;
                        initSideBar = false;
                    }
                });
                // Recovery after a crash: the service died earlier (serviceDead) while a login
                // session was active (isDoLoginAction). The login flow is started again on the new
                // binder without the game asking.
                if (serviceDead && GameConfigs.isDoLoginAction) {
                    gamePlatformSDKService.iqiyiUserLogin();
                }
            } catch (Exception e) {
                serviceConnected = false;
                GameLog.log_e(e.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GameLog.log_e("GamePlatform onServiceDisconnected ");
            // A deliberate unbind (force-update cancel or SDK exit) leaves the platform
            // disconnected and does not rebind.
            if (initiativeConntection)
                return;
            serviceDead = true;
            serviceConnected = false;
            GameLog.log_e("GamePlatform onServiceDisconnected: name = " + name);
            // The stale binder is dropped here. Public calls made before the rebind connects get
            // the RemoteException that a dead service gives.
            gamePlatformSDKService = null;
            // Menu state and the local side bar flag are reset before rebinding, so the game or
            // the delayed side bar task has to rebuild the menu after reconnection.
            SmallFloatMenu.getInstance(hostActivity).resetAllStatus();
            resetAllStatus();
            bindService(hostActivity);
        }
    }

    private void bindService(Context context) {
        // The inherited initBingoSDK runs on every call, even when the service is already
        // connected and the method returns early.
        initBingoSDK(context);
        if (serviceConnected) {
            GameLog.log_w("GamePlatform bindService already");
            return;
        }
        // The init ping-back starts only when a real bind is about to happen.
        PingBackController.getInstance().beginInitPB(context);
        GameLog.log_d("GamePlatform bindService begin " + context);
        Intent intent = new Intent(context, GamePlatformService.class);
        conn = new GameSDKServiceConnection();
        // BIND_AUTO_CREATE starts the service if it is not running. The result arrives later in
        // GameSDKServiceConnection, so the binder is not usable when this method returns.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns the bound service, or throws RemoteException while no service is connected.
     */
    private GamePlatformSDKService connectedService() throws RemoteException {
        // Reads the field once, so the null check and the returned proxy agree even if
        // onServiceDisconnected clears the field between the two steps.
        GamePlatformSDKService service = gamePlatformSDKService;
        if (service == null) {
            // A missing binder is turned into RemoteException so callers need only one catch block
            // for both "not connected" and "remote call failed".
            throw new RemoteException();
        }
        return service;
    }

    private void setPersonalityColor() {
        // For each name in IQIYI_COLORS, the host's color resource with that name is looked up and
        // its resolved ARGB value is sent under the same name. The host app can therefore restyle
        // the service UI through its own resources.
        for (int i = 0; i < GameConstants.IQIYI_COLORS.length; i++) {
            try {
                gamePlatformSDKService.setPersonalityColor(GameConstants.IQIYI_COLORS[i], ContextCompat.getColor(hostActivity, CPResourceUtil.getColorId(hostActivity, GameConstants.IQIYI_COLORS[i])));
            } catch (Resources.NotFoundException e) {
                // A color the host does not define is logged and skipped. The loop goes on with
                // the remaining names instead of stopping.
                e.printStackTrace();
                GameLog.log_e("setPersonalityColor Exception = " + e.getMessage());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plugin loading here means binding the service. The activity and file arguments are not used;
     * hostActivity from initPlatform is used instead, and the method reports false.
     */
    @Override
    protected boolean loadPlugin(Activity activity, String fileName, File pluginFile) {
        // A stale connected flag would make bindService return early, so it is cleared to force a
        // fresh bind.
        if (serviceConnected) {
            GameLog.log_e("GamePlatform loadPlugin serviceConnected true");
            serviceConnected = false;
        }
        bindService(hostActivity);
        return false;
    }


    private int initPlatform(Activity activity, String gameID, RemoteGamePlatformInitListener remoteInitListener) {
        GameLog.log_i("GamePlatform, initPlatform");
        // This is the first place hostActivity is set. Every later call that touches the activity
        // depends on this method having run.
        this.hostActivity = activity;
        mGameActivityLifeListener = new GameActivityLifeListener(this, activity.getClass().getName());
        // The lifecycle listener is registered on the Application, so it sees every activity in
        // the app, not just this one. onActivityDestroy removes it.
        activity.getApplication().registerActivityLifecycleCallbacks(mGameActivityLifeListener);
        // The listener is stored twice: in the inherited field for base-class code, and in
        // initListener for onServiceConnected.
        listener = remoteInitListener;
        this.initListener = remoteInitListener;
        iFlex.setOrientation(activity);
        GameConfigs.GAMEID = gameID;
        GameConfigs.PLUGIN_FILE_NAME = "com.selnorio.sdk";
        // From Android M, the personality image, config fetch and download steps run only if
        // permissions are already granted. Otherwise the permission activity is started and these
        // steps are not run from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionCheckActivity.checkPermission(activity)) {
                setPersonalityImg(activity);
                getCgCfg();
                handleDownload(activity, gameID);
            } else {
                startPermissionsActivity(activity);
            }
        } else {
            setPersonalityImg(activity);
            getCgCfg();
            handleDownload(activity, gameID);
        }
        // Returns 10 whichever branch ran; no step here changes the value.
        return 10;
    }

    /**
     * Public entry point that adapts the game's plain listener into the remote stub the service
     * calls back.
     */
    public int initPlatform(final Activity activity, String gameID, final GamePlatformInitListener initListener) {
        return initPlatform(activity, gameID, new RemoteGamePlatformInitListener.Stub() {
            @Override
            public void onSuccess() throws RemoteException {
                // Both outcomes mark the app as launched before, so the first-launch state is
                // cleared even when init fails.
                GameUtils.setNotFirstLaunchApp(activity);
                // Remote callbacks may arrive on a binder thread, so the game's listener is
                // invoked on the UI thread. A null listener is tolerated.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFail(final String code) throws RemoteException {
                GameUtils.setNotFirstLaunchApp(activity);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initListener != null) {
                            initListener.onFail(code);
                        }
                    }
                });
            }
        });
    }


    /**
     * The QQ SDK instance is created in the host process with hostActivity before the service is
     * told the app id. This requires initPlatform to have run.
     */
    public void initQQLogin(String appid, String appkey, String scope) {
        try {
            Tencent.createInstance(appid, hostActivity);
            connectedService().initQQLogin(appid, appkey, scope);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void initWeChatLogin(String appID, String secrete) {
        try {
            connectedService().initWeChatLogin(appID, secrete);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * 将微信授权结果转发给服务
     */
    public void weChatOauthResp(BaseResp baseResp) {
        try {
            GameLog.log_d("GamePlatform--weChatOauthResp--onResp :" + baseResp);
            // Only authorization responses are converted and forwarded. Any other response type is
            // just logged and the service is not told.
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                BaseResponse baseResponse = convertToBaseResponse(resp);
                GameLog.log_d("GamePlatform--weChatOauthResp--onResp : baseResponse :" + baseResponse);
                connectedService().weChatOauthResp(baseResponse);
            } else {
                GameLog.log_d("WECHAT_LOGIN ERROR CODE ERR_OK " + baseResp.errStr);
            }

        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }

    }

    /**
     * 解决跨进程SendAuth的Resp问题
     */
    private BaseResponse convertToBaseResponse(SendAuth.Resp resp) {
        // Copies the nine fields of the authorization response one by one into a BaseResponse. A
        // new response field reaches the service only if it is added both here and in
        // BaseResponse.
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.code = resp.code;
        baseResponse.country = resp.country;
        baseResponse.errCode = resp.errCode;
        baseResponse.lang = resp.lang;
        baseResponse.errStr = resp.errStr;
        baseResponse.openId = resp.openId;
        baseResponse.state = resp.state;
        baseResponse.transaction = resp.transaction;
        baseResponse.url = resp.url;
        return baseResponse;
    }


    /**
     * Returns the service's result, or 9 when there is no binder or the call fails. The other
     * int-returning calls follow the same pattern.
     */
    public int createRole(Context context, String roleID, String role, String serverID) {
        try {
            return connectedService().createRole(roleID, role, serverID);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }
    }


    public int enterGame(Context context, String roleID, String role, String serverID) {
        try {
            return connectedService().enterGame(roleID, role, serverID);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }

    }


    public int iqiyiUserLogin(Activity activity) {
        try {
            // Each inherited login flag equal to "0" (case-insensitive) adjusts the login screen
            // before it opens. The third-party and main login options are hidden, and the QQ and
            // WeChat logins are set up with empty credentials.
            if ("0".equalsIgnoreCase(thirdLogin))
                connectedService().hideThirdLoginType(true);
            if ("0".equalsIgnoreCase(iqiyiLogin))
                connectedService().hideIqiyiLoginType(true);
            if ("0".equalsIgnoreCase(qqLogin))
                connectedService().initQQLogin("", "", "");
            if ("0".equalsIgnoreCase(wechatLogin))
                connectedService().initWeChatLogin("", "");
            // Side menu state is cleared before login so the menu is rebuilt for the new user.
            SmallFloatMenu.getInstance(activity).resetAllStatus();
            resetAllStatus();
            // Marks a login session as active. If the service dies while this is true,
            // onServiceConnected starts login again after the rebind; the logout and exitGame
            // callbacks clear the flag.
            GameConfigs.isDoLoginAction = true;
            return connectedService().iqiyiUserLogin();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }

    }

    /**
     * 退出账号
     */
    public int iqiyiUserLogout(Activity activity) {
        try {
            return connectedService().iqiyiUserLogout();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }

    }


    public int iqiyiPayment(Activity activity, int price, String cpOrderID, String productID, String productName, String productDesc) {
        try {
            return connectedService().iqiyiPayment(price, cpOrderID, productID, productName, productDesc);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }

    }


    public int iqiyiChangeAccount(Activity activity) {
        try {
            // The menu and lantern toast are cleared, and changeAccount is raised before the
            // service switches accounts. The delayed side bar task sets changeAccount back to
            // false once the menu is rebuilt.
            SmallFloatMenu.getInstance(activity).resetAllStatus();
            resetAllStatus();
            FloatLanternToast.getInstance(activity, null).dismissWithNoMsg();
            SmallFloatMenu.getInstance(activity).changeAccount = true;
            return connectedService().iqiyiChangeAccount();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return 9;
        }

    }

    public boolean isLogin() {
        try {
            return connectedService().isLogin();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return false;
        }
    }

    /**
     * 初始化侧边栏
     */
    public void initSliderBar(final Activity activity) {
        // The icon callback is registered before the service builds the slider, so icon updates
        // triggered during setup reach the floating menu.
        floatMenuCallBack();
        try {
            connectedService().initSliderBar();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        // The menu is shown 2000 ms later on the main looper, even if the remote call failed. Only
        // when this task runs does initSideBar become true and the lantern callback get
        // registered.
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                GameLog.log_i("GamePlatform, init SliderBar, 2s later");
                SmallFloatMenu.getInstance(hostActivity).showpopwindow();
                SmallFloatMenu.getInstance(hostActivity).setUID(uid);
                SmallFloatMenu.getInstance(hostActivity).changeAccount = false;
                setLanternCallBack();
                initSideBar = true;
            }
        }, 2000);
    }


    /**
     * Same sequence as initSliderBar, except the menu is placed at the given side and percentage
     * through showpopwindowWithPos.
     */
    public void initSliderBarWithPos(final Activity activity, final int leftOrRight, final int percent) {
        floatMenuCallBack();
        try {
            connectedService().initSliderBar();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                GameLog.log_i("GamePlatform, init SliderBar, 2s later");
                SmallFloatMenu.getInstance(hostActivity).showpopwindowWithPos(leftOrRight, percent);
                SmallFloatMenu.getInstance(hostActivity).setUID(uid);
                SmallFloatMenu.getInstance(hostActivity).changeAccount = false;
                setLanternCallBack();
                initSideBar = true;
            }
        }, 2000);
    }

    /**
     * 隐藏第三方登录方式
     */
    public void hideThirdLoginType(boolean isHidden) {
        try {
            connectedService().hideThirdLoginType(isHidden);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * 隐藏爱奇艺登录方式
     */
    public void hideIqiyiLoginType(boolean isHidden) {
        try {
            connectedService().hideIqiyiLoginType(isHidden);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Registers a stub through which the service pushes a flag. Each flag is passed as-is to the
     * floating menu to pick its icon.
     */
    private void floatMenuCallBack() {
        try {
            connectedService().onUpdateImage(new GameFloatMenuCallBack.Stub() {
                @Override
                public void onUpdateImage(int flag) throws RemoteException {
                    GameLog.log_d("GamePlatform, onUpdateImage Stub:" + flag);
                    SmallFloatMenu.getInstance(hostActivity).updateFloatMenuIcon(flag);
                }
            });
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    private void setLanternCallBack() {
        try {
            connectedService().setLanternCallBack(new GameLanternCallBack.Stub() {

                @Override
                public void sendNewsToView(final String hostNewsModelString) throws RemoteException {
                    GameLog.log_d("GamePlatform, sendNewsToView , HOST : " + hostNewsModelString);
                    Handler handler = new Handler(Looper.getMainLooper());
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {

                            // An empty payload closes a lantern toast that is showing and stops
                            // there.
                            if (TextUtils.isEmpty(hostNewsModelString)) {
                                if (FloatLanternToast.mShowMsgBoxToast) {
                                    FloatLanternToast.getInstance(hostActivity, null).dismiss();
                                }
                                return;
                            } else {
                                try {
                                    List<LanternNewsModel> lanternNewsModels = new ArrayList<LanternNewsModel>();
                                    // Several news items arrive in one string joined by "@@@",
                                    // with one JSON object per item. For example, "{..}@@@{..}"
                                    // gives two models in the same order. One malformed item makes
                                    // the whole batch be dropped and logged, and no toast is
                                    // shown.
                                    String[] newsModels = hostNewsModelString.split("@@@");
                                    for (int i = 0; i < newsModels.length; i++) {
                                        JSONObject entity = new JSONObject(newsModels[i]);
                                        lanternNewsModels.add(LanternNewsModel.getMessageFromJSONObject(entity));
                                        // get(i) is valid because exactly one model is added per
                                        // loop pass, so list index and array index stay equal.
                                        GameLog.log_e("" + lanternNewsModels.get(i).toString());
                                    }
                                    FloatLanternToast.showLanternToast(hostActivity, lanternNewsModels);
                                } catch (JSONException e) {
                                    GameLog.log_e(e.toString());
                                }
                            }

                        }
                    };
                    handler.post(runnable);


                }
            });
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }


    public void setLanternNewsHasRead(String newsId) {
        try {
            connectedService().setLanternNewsHasRead(newsId);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }

    }


    public void launchPushActivityWhenClickLantern(String url) {
        try {
            connectedService().launchPushActivityWhenClickLantern(url);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }


    public void openSideBar(int pos, int percent) {
        try {
            // Message tips are turned off before the side bar opens, even if the remote call then
            // fails.
            GameConfigs.showMsgTips = false;
            connectedService().openSideBar(pos, percent);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    private void addLoginListener(final RemoteLoginListener loginListener) {
        try {
            connectedService().addLoginListener(loginListener);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void addLoginListener(final LoginListener loginListener) {
        // Wraps the game's LoginListener so that each remote event updates shared state first and
        // then reaches the game on the UI thread.
        addLoginListener(new RemoteLoginListener.Stub() {
            @Override
            public void loginResult(final int result, final GameUser userInfo) throws RemoteException {
                // The uid is saved before the UI hop so the delayed side bar task can pass it to
                // the menu.
                uid = userInfo.uid;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.loginResult(result, userInfo);
                        }

                    }
                });
            }

            @Override
            public void logout() throws RemoteException {
                // Logout ends the login session, so a later service crash does not restart login.
                GameConfigs.isDoLoginAction = false;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.logout();
                        }

                    }
                });
            }

            @Override
            public void changeAccountSuccess(final int result, final GameUser userInfo) throws RemoteException {
                uid = userInfo.uid;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a successful switch, the side bar is rebuilt for the new user
                        // before the game is told.
                        initSliderBar(hostActivity);
                        if (loginListener != null) {
                            loginListener.changeAccountSuccess(result, userInfo);
                        }

                    }
                });
            }

            @Override
            public void changeAccountCancle() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the user cancels the switch but is still logged in, the side bar is
                        // rebuilt. initSideBar is set at once, before the 2000 ms task would set
                        // it, so resume and pause forwarding starts right away.
                        if (isLogin()) {
                            initSliderBar(hostActivity);
                            initSideBar = true;
                        }
                        if (loginListener != null) {
                            loginListener.changeAccountCancle();
                        }

                    }
                });
            }

            @Override
            public void exitGame() throws RemoteException {
                // Exiting the game also ends the login session flag, just as logout does.
                GameConfigs.isDoLoginAction = false;
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loginListener != null) {
                            loginListener.exitGame();
                        }

                    }
                });
            }
        });
    }

    private void addPaymentListener(final RemotePayListener remotePayListener) {
        try {
            connectedService().addPaymentListener(remotePayListener);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Wraps the game's PayListener so payment results and leave events reach the game on the UI
     * thread. A null listener is ignored there.
     */
    public void addPaymentListener(final PayListener payListener) {
        addPaymentListener(new RemotePayListener.Stub() {

            @Override
            public void paymentResult(final int resultCode) throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (payListener != null) {
                            payListener.paymentResult(resultCode);
                        }

                    }
                });
            }

            @Override
            public void leavePlatform() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (payListener != null) {
                            payListener.leavePlatform();
                        }

                    }
                });
            }
        });
    }


    public JSONObject getQIYIType() throws JSONException {
        GameLog.log_i("GamePlatform, getQIYIType");
        try {
            // Returns null when the service is unreachable. A reply that is not valid JSON instead
            // throws JSONException to the caller.
            return new JSONObject(connectedService().getQIYIInfo());
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
            return null;
        }
    }

    private void getQIYIInfoAsync(Activity context, RemoteQIYIInfoCallBack getQIYIInfoCallBack) {
        try {
            connectedService().getQIYIInfoAsync(getQIYIInfoCallBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Asks the service for platform info and parses the reply on the UI thread. A reply that fails
     * to parse is logged and the callback is not called.
     */
    public void getQIYIInfoAsync(final Activity context, final QIYIInfoCallBack getQIYIInfoCallBack) {
        getQIYIInfoAsync(context, new RemoteQIYIInfoCallBack.Stub() {
            @Override
            public void onResult(final String jsonObject) throws RemoteException {
                GameLog.log_d("GamePlatform,getQIYIInfoAsync,onResult:" + jsonObject);
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getQIYIInfoCallBack != null) {
                            try {
                                JSONObject object = new JSONObject(jsonObject);
                                getQIYIInfoCallBack.onResult(object);
                            } catch (JSONException e) {
                                GameLog.log_e(e.toString());
                            }
                        }
                    }
                });

            }
        });
    }


    private void getQIYIUserInfoRealTime(Activity context, RemoteQIYIInfoCallBack getQIYIInfoCallBack) {
        try {
            connectedService().getQIYIUserInfoRealTime(getQIYIInfoCallBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    /**
     * Same pattern as getQIYIInfoAsync, but it goes through the service's real-time user info
     * call.
     */
    public void getQIYIUserInfoRealTime(final Activity context, final QIYIInfoCallBack getQIYIInfoCallBack) {
        getQIYIUserInfoRealTime(context, new RemoteQIYIInfoCallBack.Stub() {
            @Override
            public void onResult(final String jsonObject) throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getQIYIInfoCallBack != null) {
                            try {
                                JSONObject object = new JSONObject(jsonObject);
                                getQIYIInfoCallBack.onResult(object);
                            } catch (JSONException e) {
                                GameLog.log_e(e.toString());
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * 在application attachBase 中初始化iFlex
     */
    public void initApplication(Application application) {
        // Looks up the current process name by pid.
        String processName = getProcessName(application, android.os.Process.myPid());
        GameLog.log_d("GamePlatform application attachBaseContext " + application.getPackageName() + ", " + processName);
        // iFlex is set up only in a process whose name differs from the package name. For package
        // "a.b", process "a.b:remote" initializes it, while "a.b" itself or an empty name skips
        // it.
        if (!TextUtils.isEmpty(processName) && !processName.equals(application.getPackageName())) {
            GameLog.log_i("GamePlatform iFlex.init ");
            iFlex.init(application);
        }
    }


    public boolean isLaunchFromGameCenter(Activity context) {

        // Checks whether the launch intent's "open_app_from" extra equals the game center value.
        // The result goes to the service only when it is connected, but is always returned.
        String startFrom = context.getIntent().getStringExtra("open_app_from");
        if ("iqiyi_game_center".equals(startFrom)) {
            if (serviceConnected) {
                try {
                    gamePlatformSDKService.launchFromGameCenter(true);
                } catch (RemoteException e) {
                    GameLog.log_e(e.toString());
                }
            }
            return true;
        } else {
            if (serviceConnected) {
                try {
                    gamePlatformSDKService.launchFromGameCenter(false);
                } catch (RemoteException e) {
                    GameLog.log_e(e.toString());
                }
            }
        }
        return false;
    }

    public void openCustomServer() {
        try {
            connectedService().openCustomService();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }


    public void antiIndulge(String content) {
        // An empty or null message is replaced by a fixed default notice before it is sent.
        if (TextUtils.isEmpty(content)) {
            content = "账号已达防沉迷时长，请注意休息！";
        }
        try {
            connectedService().antiIndulge(content);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }


    public void launchPhoneBindView(final GameBindPhoneCallBack callBack) {
        // With no callback there is nothing to report back, so the service is not contacted. The
        // stub below can therefore call callBack without null checks.
        if (callBack == null)
            return;
        launchPhoneBindView(new RemoteGameBindPhoneCallBack.Stub() {
            @Override
            public void onAlreadyBind() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onAlreadyBind();
                    }
                });
            }

            @Override
            public void onBindPhoneSuccess(final String phone) throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onBindPhoneSuccess(phone);
                    }
                });
            }

            @Override
            public void onBindPhoneFail() throws RemoteException {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onBindPhoneFail();
                    }
                });
            }
        });
    }

    private void launchPhoneBindView(RemoteGameBindPhoneCallBack remoteCallBack) {
        try {
            connectedService().launchPhoneBindView(remoteCallBack);
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }


    public void onActivityResume() {
        GameLog.log_d("GamePlatform onActivityResume serviceConnected " + serviceConnected + ", initSideBar : " + initSideBar);
        // Forwarding happens only when the service is connected and the side bar has been set up.
        // The menu is resumed first, then the service is told.
        if (serviceConnected && initSideBar) {
            SmallFloatMenu.getInstance(hostActivity).onActivityResume();
        } else {
            return;
        }
        try {
            gamePlatformSDKService.onActivityResume();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void onActivityPause() {
        GameLog.log_d("GamePlatform onActivityPause serviceConnected " + serviceConnected + ", initSideBar : " + initSideBar);
        // Same gate as onActivityResume. The menu is paused first, then the service is told.
        if (serviceConnected && initSideBar) {
            SmallFloatMenu.getInstance(hostActivity).onActivityPause();
        } else {
            return;
        }
        try {
            gamePlatformSDKService.onActivityPause();
        } catch (RemoteException e) {
            GameLog.log_e(e.toString());
        }
    }

    public void onActivityDestroy() {
        // Unbinding and resetting share one try, so a failed unbind, such as when no bind is
        // active, is logged and skips the resets. The lifecycle listener is still unregistered
        // afterwards.
        try {
            hostActivity.unbindService(conn);
            SmallFloatMenu.getInstance(hostActivity).resetAllStatus();
            resetAllStatus();
        } catch (Exception e) {
            GameLog.log_e(e.toString());
        }
        hostActivity.getApplication().unregisterActivityLifecycleCallbacks(mGameActivityLifeListener);
    }

    /**
     * Clears only the local side bar flag. Callers reset the floating menu separately alongside
     * it.
     */
    private void resetAllStatus() {
        initSideBar = false;
    }

    public String getSDKVersion() {
        return "9.1.0";
    }

    /**
     * Empty annotation kept only in source, declared next to the OPEN_* constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OPEN_PAGE {
    }
}
