/*
 * Hosts a Cocos2d-x game on Android and gives the native game a set of static entry points to
 * call. Most entry points check their arguments, pack them into a Bundle and post a message to a
 * Handler on the main looper. That handler then calls the abstract SDK hooks (validate, sdkLogin,
 * sdkPay, sdkFastPay), which a subclass supplies. Results go back to the game through
 * callGameFunction, which passes a JSON string to GameBridge under a named callback. Shared state
 * lives in statics: the live activity, the handler, the user and token fields filled by a
 * successful validation, and the avatar fields carried from selectImage into onActivityResult.
 * Static methods that use s_instance or myHandler without a null check assume onCreate has run and
 * onDestroy has not.
 */
package com.obravan.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.obravan.account.AccountInfo;
import com.obravan.account.AccountManager;
import com.obravan.config.ExConfigUpdater;
import com.obravan.net.Api;
import com.obravan.net.Hosts;
import com.obravan.permission.Action;
import com.obravan.permission.AndPermission;
import com.obravan.permission.PermissionHelper;
import com.obravan.plugins.push.PushManager;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.net.UploadUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.FileUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.PrefUtil;
import com.obravan.sdk.common.utils.StrUtils;
import com.obravan.sdk.common.utils.Utils;
import com.obravan.updater.UpdateAgent;
import com.obravan.updater.UpdateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the channel id, the SDK login, pay and game-center calls, and the payment
 * capability flags. Dialogs, payment checks, validation handling, avatar upload and device queries
 * are all shared here.
 */
public abstract class BaseGame extends Cocos2dxActivity
{
	/**
	 * Assigned at the very start of onCreate and never cleared in this class. Static methods use
	 * it to reach a Context, the subclass hooks and the UI thread.
	 */
	protected  static BaseGame  s_instance		= null;

	/**
	 * Created in onCreate on the main looper and set to null in onDestroy. Every message posted
	 * through it runs on the UI thread, and any post outside that lifetime throws a
	 * NullPointerException.
	 */
	protected static Handler myHandler;

	/**	App Handler消息定义  */
	protected static final int MSG_VALIDATE		= 0x01;
	/**
	 * Handler message codes; each case in initHandler reads the Bundle keys written by the
	 * matching sender.
	 */
	protected static final int MSG_LAZY_LAUNCH  = 0x02;
	/**
	 * Posted one second after a validation error. Each one either runs validate again or, once
	 * MAX_RETRY is used up, reports RESULT_FAIL.
	 */
	protected static final int MSG_RETRY_VALIDATE  = 0x03;
	/**
	 * Carries the payment Bundle built by startPay; the handler picks sdkPay or sdkFastPay from
	 * its isfast flag.
	 */
	protected static final int MSG_START_PAY  = 0x04;
	/**
	 * Opens the album/camera chooser after selectImage has stored the upload fields and created
	 * the image folder.
	 */
	protected static final int MSG_SELECT_IMAGE  = 0x05;
	/**
	 * Carries memberid, username, token and the avatar path from onActivityResult to uploadImage.
	 */
	protected static final int MSG_IMAGE_UPLOAD  = 0x06;
	/**
	 * Posted five seconds after onCreate to run the automatic version check once per activity
	 * creation.
	 */
	protected static final int MSG_UPDATE  = 0x07;
	/**
	 * Carries the trimmed login fields from startLogin to the subclass sdkLogin.
	 */
	protected static final int MSG_SDK_LOGIN  = 0x09;

	/**	SDK直接返回的结果码  */
	/** 成功 */
	public static final int RESULT_SUCCESS  = 0x01;
	/** 失败 */
	public static final int RESULT_FAIL  = -1;
	/** 离线登录成功 */
	public static final int RESULT_OFFLINE_LOGIN_SUCCESS  = 0x02;
	/** 登录失败 */
	public static final int RESULT_LOGIN_FAILED = 0x03;
	/** 登录失败并清除用户数据 */
	public static final int RESULT_LOGIN_CANCEL_AND_CLEANUP = 0x04;

	/** 用户信息  */
	public static String s_uid		= null;
	/**
	 * s_uid is written by a successful validation, setMemberId and both setUserInfo overloads.
	 * logoutCallback(true) sets both s_uid and s_uname back to null.
	 */
	public static String s_uname	= null;

	/** SDK 用户信息  **/
	public static boolean s_isReg = false;
	/**
	 * Tokens from the last successful validation. onSuccess compares them with the next response
	 * to decide whether the game needs another login callback.
	 */
	public static String s_accessToken = null;
	public static String s_refreshToken = null;

	/**
	 * Third-party account fields. They come from AccountManager's SDK AccountInfo when one exists,
	 * and otherwise from the t_* keys of the validation response.
	 */
	public static String s_thirdUid		= null;
	public static String s_thirdUname	= null;
	public static String s_thirdAvatar	= null;
	public static String s_thirdUSex	= null;
	public static String s_thirdUNick	= null;

	/**
	 * -1 marks the audit value as unset. onSuccess adds sdkuaudit to the game callback only when
	 * the value is zero or more.
	 */
	public static int    s_thirdAudit	= -1;

	/** 权限请求 */
	public static final int PERMISSION_ACTION_REQUEST  = 0x51;

	/** 用户登录方式，1=账号登录，2=SDK会员中心  */
	public static int s_loginMode		= 1;
	/** 用户验证状态 */
	public static boolean s_isUserValidated		= false;


	/** 单机版订单号前缀  */
	private static final  String SINGLE_PLAYER_ORDERID_PREFIX	=  "0";

	/**
	 * Delay in milliseconds before a queued login, payment or validation message runs.
	 */
	private static final int SDK_CALL_DELAY	= 100;
	/**
	 * Number of extra validate calls after a failed validation before the game is told it failed.
	 */
	private static final int MAX_RETRY = 3;
	/**
	 * Counts validation retries. It is reset to zero on success and after the final failure is
	 * reported.
	 */
	private static int validateRetryTime	= 0;

	protected static final String TAG = "ENJOY_GAME";

	/**
	 * File names inside IMAGE_PATH. The camera writes tmp.jpg, the crop writes tmp2.jpg, and the
	 * re-encoded upload file is avatar.jpg.
	 */
	private static final String IMAGE_CAMERA_TMP = "tmp.jpg";
	private static final String IMAGE_CAMERA_TMP2 = "tmp2.jpg";
	private static final String IMAGE_AVATAR = "avatar.jpg";
	/**
	 * Set by selectImage and read later by the chooser, onActivityResult and startPhotoZoom. These
	 * statics hold one pending avatar request at a time, so a second selectImage overwrites the
	 * first one's values.
	 */
	private static String IMAGE_PATH	= "";
	private static String IMAGE_MEMBERID	= "";
	private static String IMAGE_USERNAME	= "";
	private static String IMAGE_TOKEN		= "";
	/**
	 * Crop output size in pixels, 88 by 88 until selectImage supplies other values.
	 */
	private static int IMAGE_WIDTH		= 88;
	private static int IMAGE_HEIGHT		= 88;

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell the gallery,
	 * camera and crop results apart.
	 */
	private static final int IMAGE_ACTION_PICK	= 91;
	private static final int IMAGE_ACTION_CAPTURE	= 92;
	private static final int IMAGE_ACTION_ZOOM	= 93;

	/**
	 * Last battery percentage seen by the receiver. It stays 100 until the first
	 * ACTION_BATTERY_CHANGED is handled.
	 */
	private static int batteryLevel	= 100;
	/**
	 * Last Wi-Fi signal bucket from calculateSignalLevel with 5 levels, so 0 to 4 once updated; it
	 * starts at 1.
	 */
	private static int wifiLevel	= 1;
	/**
	 * Guards initGameEnv so the native library is loaded only once per process.
	 */
	private static boolean gameEnvInit = false;

	public static BaseGame getInstance()
	{
		return s_instance;
	}

	/**
	 * getChannelID turns a null result from this hook into "unknown".
	 */
	protected abstract String getCurrentChannelID();
	/**
	 * Run on the main thread for MSG_VALIDATE and for each retry. MyApiRequestListener treats
	 * request type 0 as the answer to this validation.
	 */
	public abstract void validate();
	/**
	 * Called on the main thread with the trimmed startLogin values; the token argument carries
	 * what startLogin received as password. An exception thrown here becomes a short failure
	 * toast.
	 */
	public abstract void sdkLogin(String memberid, String username, String token, int loginMode);
	/**
	 * Receives goodsName in desc and goodsDesc in bizCode. startPay stores them as itemname and
	 * itemid, and the handler passes them on in that order.
	 */
	public abstract void sdkPay(String orderid, double amount, String uid, String uname, String desc, String eparam, String bizCode, int gwid);
	/**
	 * Same argument routing as sdkPay. startFastPay(gwId, ...) passes its desc and bizCode through
	 * the goodsName and goodsDesc slots, so they arrive here under the same names.
	 */
	public abstract void sdkFastPay(String orderid, double amount, String uid, String uname, String desc, String eparam, String bizCode, int gwid);
	/**
	 * Run on the UI thread by showCenter, after s_loginMode has been set to 2.
	 */
	public abstract void sdkGameCenter();

	/** 获取支付确认模式  */
    protected abstract int getCurrentPayConfirmMode();
	/**	是否支持网络支付  */
    protected abstract int supportOnlinePayment();
	/**	是否支持短信支付  */
    protected abstract int supportSmsPayment();
	/**	是否开启“更多游戏”下载链接。  */
    protected boolean isMoreGamesEnabled() { return false; }

    /**
     * Default customer-service values read by getServiceQQ and getServiceTel; subclasses override
     * them.
     */
    protected String getCustomerServiceQQ() { return "100000000"; }
    protected String getCustomerServiceTel(){ return "00000000000"; }
    /**
     * Builds its text through the static getters, so it reads the overrides of the live
     * s_instance.
     */
    protected String getFeedBackWelcomInfo(){

        return "客服电话" + getServiceTel() + "客服QQ:" + getServiceQQ();
    }

	/** 付费接口   */
	public static void startPay(
			String orderId, String amount, String uid, String uname,
			String goodsName, String goodsDesc, String eparam,
			int callbackid )
	{
		// Positional call into the full startPay. goodsName, eparam and goodsDesc follow the
		// protected signature's order, with normal pay and gateway 0.
		startPay(orderId, amount, uid, uname, goodsName, eparam, goodsDesc, callbackid, false, 0);
	}
	public static void startPay(
			String orderId, String amount, String uid, String uname,
			String goodsName, String goodsDesc, String eparam )
	{
		// Same as above with callback id -1.
		startPay(orderId, amount, uid, uname, goodsName, eparam, goodsDesc, -1, false, 0);
	}
	public static void startPay(int gwId,
			String orderId, String amount, String uid, String uname,
			String goodsName, String goodsDesc, String eparam,
			int callbackid )
	{
		// Same as the first overload but forwards gwId to the SDK pay call.
		startPay(orderId, amount, uid, uname, goodsName, eparam, goodsDesc, callbackid, false, gwId);
	}

	/** FastPay接口   */
	public static void startFastPay(
			String orderId, String amount, String uid, String uname,
			String goodsName, String goodsDesc, String eparam,
			int callbackid )
	{
		// isFast true makes the handler call sdkFastPay instead of sdkPay.
		startPay(orderId, amount, uid, uname, goodsName, eparam, goodsDesc, callbackid, true, 0);
	}

	public static void startFastPay(int gwId,
									   String orderId, String amount, String uid, String uname,
									   String desc, String eparam, String bizCode,
									   int callbackid )
	{
		// desc and bizCode go into startPay's goodsName and goodsDesc slots.
		startPay(orderId, amount, uid, uname, desc, eparam, bizCode, callbackid, true, gwId);
	}

	/** 付费处理   */
	protected static void startPay(
			String orderId, String amount, String uid, String uname, final String goodsName, String eparam, String goodsDesc,
			int callbackid, boolean isFast, int gwid )
	{
		// Releases the callback id before any check, so it is released even when the payment is
		// rejected.
		GameBridge.releaseFunction(callbackid);
		// eparam is saved as the access token before any validation, so even a rejected payment
		// updates the stored token.
		PrefUtil.setAccessToken(s_instance.getApplicationContext(), eparam);
		// An invalid amount ends the flow here with payCallback {"result":-1}; no message is
		// posted.
		if(!checkPayMoney(amount)) {

			callGameFunction("payCallback", RESULT_FAIL);
			return;
		}

        // Order ids starting with "0" skip the user check. Any other order needs a positive uid
        // and a non-empty name and token. orderId must not be null, because isSinglePayOrder calls
        // startsWith on it.
        if( !isSinglePayOrder(orderId) && !checkUserParam(uid, uname, eparam) )
        {
			callGameFunction("payCallback", RESULT_FAIL);
            return;
        }

    	Message msg = new Message();
    	msg.what = MSG_START_PAY;

    	Bundle b = new Bundle();
    	b.putString("orderid", orderId);

    	double money = 0.00;
    	// This parse cannot fail, because checkPayMoney already parsed the same string; "12.5"
    	// becomes 12.5.
    	money = Double.parseDouble(amount);


    	b.putDouble("amount", money);
    	b.putString("uid", uid);
        b.putString("uname", uname);
    	// itemid holds goodsDesc and itemname holds goodsName; the handler reads them back under
    	// these keys.
    	b.putString("itemid", goodsDesc);
        b.putString("itemname", goodsName);
		b.putString("token", eparam);
		b.putBoolean("isfast", isFast);
		b.putInt("gwid", gwid);
    	msg.setData(b);

    	// The SDK call happens on the main thread after SDK_CALL_DELAY, not inside this method.
    	myHandler.sendMessageDelayed(msg, SDK_CALL_DELAY);
	}

	/**
	 * Returns true only for a non-empty string that parses to a number above zero. For example,
	 * "6" passes, "0" and "-1" fail, and "abc" fails and also shows a toast. An empty string fails
	 * without a toast.
	 */
	static boolean checkPayMoney(String amount)
	{	boolean result = true;
		if(TextUtils.isEmpty(amount))
		{
			result = false;
		}else{
			double money_t = 0.00;
			try {
				money_t = Double.parseDouble(amount);
			}
			catch (NumberFormatException e)
			{
				result = false;
				Toast.makeText(s_instance, "亲,支付金额填写有误!", Toast.LENGTH_SHORT).show();
				return result;
			}
			if(money_t <= 0){
				result = false;
			}
		}

		return result;
	}

    /**
     * Converts uid with StrUtils.getInt. A zero id fails at the first check; an empty name, an
     * empty token or a negative id fails at the second. Both failures show a re-login toast.
     * Example: uid "1024", uname "a", eparam "t" passes.
     */
    static boolean checkUserParam(String uid, String uname, String eparam)
    {
        int suid = StrUtils.getInt(uid);

        if(suid == 0) {
			Toast.makeText(s_instance, "亲,请重新登录!", Toast.LENGTH_SHORT).show();

			return false;
		}

        if( TextUtils.isEmpty(uname) || TextUtils.isEmpty(eparam) || suid <= 0 )
        {
            Toast.makeText(s_instance, "亲,请重新登录!", Toast.LENGTH_SHORT).show();
            Log.d(TAG, "USERNAME: " + uname);
            return false;
        }

        return true;
    }

    public static void startLogin(String memberid, String username, String password, int loginmode)
    {
    	// Uses -1 as the callback id.
    	startLogin(memberid, username, password, loginmode, -1);
    }

    /**
     * Forces s_loginMode to 1 so a successful validation answers through SDKLoginCallBack. All
     * three strings are trimmed, so none may be null.
     */
    public static void startLogin(String memberid, String username, String password, int loginmode, int callbackid)
    {
    	Log.d(TAG, "***********startLogin****************");
    	GameBridge.releaseFunction(callbackid);
    	s_loginMode = 1;

    	Message msg = new Message();
    	msg.what = MSG_SDK_LOGIN;

    	Bundle b = new Bundle();
    	b.putString("memberid", memberid.trim());
    	b.putString("username", username.trim());
        // The password travels under the key "password" and reaches sdkLogin as its token
        // argument.
        b.putString("password", password.trim());
    	b.putInt("loginmode", loginmode);
    	msg.setData(b);
    	myHandler.sendMessageDelayed(msg, SDK_CALL_DELAY);
    }

    public static void showCenter()
    {
    	showCenter(0);
    }

    /**
     * Mode 2 makes the next successful validation answer through SDKShowCenterCallBack instead of
     * SDKLoginCallBack.
     */
    public static void showCenter(int callbackid)
    {
    	GameBridge.releaseFunction(callbackid);
    	s_loginMode = 2;
    	s_instance.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				s_instance.sdkGameCenter();
			}});

    }

    public static void setMemberId(String memberid)
    {
    	// Also called at the end of every successful validation with the new uid.
    	BaseGame.s_uid = memberid;
    }

	/** 强制更新检测   */
	public static void forceUpdate()
	{
    	Log.d(TAG, "***********Check Update****************");
    	// Runs on the main thread when triggered by MSG_UPDATE. Unlike checkNewVersion, it passes
    	// no callback object.
    	UpdateAgent.getInstance().checkUpdate(s_instance, null, false, null);
	}

	/** 离线配置更新   */
	public static void updateOfflineConfig()
	{
		Log.d(TAG, "***********OfflineConfig Update****************");
		ExConfigUpdater.checkUpdate();
	}

	public static String getOfflineConfig()
	{
		JSONObject config = ExConfigUpdater.getLocalConfig();
		// Returns an empty string when no local config exists, so the game never receives null.
		return config == null ? "" : config.toString();
	}

    public static void checkNewVersion( String cbval )
    {
    	Log.d(TAG, "========== Check New Version => " + cbval);

    	JSONObject cbobj = null;
    	try {
			// A malformed cbval is only logged; the update check below still runs with a null
			// callback object.
			cbobj	= new JSONObject(cbval);
		} catch (Exception e) {
			Log.e(TAG, "checkNewVersion param error => " + e.getMessage());
			e.printStackTrace();
		}

    	UpdateAgent.getInstance().checkUpdate(s_instance, cbobj, true, null);
    }

    /** 获取CHANNEL ID   */
    public static String getCPID()
    {
		return  BaseUtils.getCPID(s_instance.getApplicationContext());
    }

    public static int getPayConfirmMode()
    {
    	// These three pass through whatever int the subclass hook returns.
    	return s_instance.getCurrentPayConfirmMode();
    }

	public static int isSupportOnlinePayment()
	{
		return s_instance.supportOnlinePayment();
	}

	public static int isSupportSmsPayment()
	{
		return s_instance.supportSmsPayment();
	}

    public static String getGameName()
    {
    	// Reads getAppName from the live activity, so a subclass override takes effect.
    	return s_instance.getAppName();
    }

    public static void notifyExit()
    {
    	Log.d(TAG, "***************Bye****************");
    	finishGame();
    }

    protected void stopGame()
	{
		// Silences music and effects; restartApp calls this before scheduling the relaunch.
		Cocos2dxHelper.stopBackgroundMusic();
		Cocos2dxHelper.stopAllEffects();
	}

	public static void finishGame()
	{
		if(s_instance == null)
		{
			return;
		}

		// Tells the game to close its connections before the activity is finished.
		callGameFunction("closeConnections", "1");
		// The finish runs on the UI thread with a 100 ms delay passed to App.runOnUiThread, after
		// closeConnections has been sent.
		App.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {

				// On Lollipop and later the task is also removed from the recent-apps list; older
				// releases only finish the activity.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

					s_instance.finishAndRemoveTask();
				} else {

					s_instance.finish();
				}
			}
		}, 100);
	}

	public static String getVersionName()
    {
    	return  BaseUtils.getVersionName(s_instance.getApplicationContext());
    }

	public static String getVersionCode()
	{
		// Converts the int version code to text for the game side.
		return String.valueOf(BaseUtils.getVersionCode(s_instance.getApplicationContext()));
	}

    public static String getAppMeta( String key )
	{
		String _meta	= BaseUtils.getAppMeta(s_instance, key);
		// These getters replace a null lookup with "", "0" or "unknown", so the game always gets a
		// string.
		return  _meta == null ? "" : _meta;
	}
    
    public static int getOSVersion()
    {
    	return BaseUtils.getOsVersion();
    }
    
    public static String getGameID()
    {
	    	String gameid	= BaseUtils.getGameID(s_instance);
	    	return gameid == null ? "" : gameid;
    }
    
    public static String getICCID()
    {
	    	String iccid	= MobileNetworkOperators.getICCID();
	    	return iccid == null ? "0" : iccid;
    }

    public static String getChannelID()
    {
		String _channelID	= s_instance.getCurrentChannelID();
		return _channelID == null ? "unknown" : _channelID;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Set before super.onCreate, so static helpers reached during the base activity's setup,
    	// including onLoadNativeLibraries, already find this activity.
    	s_instance = BaseGame.this;

    	super.onCreate(savedInstanceState);
    	// Any post to myHandler before this point fails. The update message and the permission
    	// request below therefore come after it.
    	myHandler		= initHandler(BaseGame.this);

		Log.d(TAG, ">>> CHANNEL_ID    => " + BaseUtils.getCPID(BaseGame.this));
		Log.d(TAG, ">>> APP_VERSION   => " + BaseUtils.getVersionCode(BaseGame.this) + " : " + BaseUtils.getVersionName(BaseGame.this));
		Log.d(TAG, ">>> GAME_VERSION  => " + BaseUtils.getCurrentGameVersion(BaseGame.this));
		Log.d(TAG, ">>> RES_VERSION   => " + UpdateHelper.getGameResourceVersion());

		this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		setCutoutMode();

		// The first automatic update check runs five seconds after creation through MSG_UPDATE.
		myHandler.sendEmptyMessageDelayed(MSG_UPDATE, 5*1000);

		// The startup request runs only when runtime permissions apply and auto-request is on. Its
		// success action does nothing; a later return from the settings page arrives in
		// onActivityResult under the same request code.
		if( PermissionHelper.needRequestPermission(s_instance) && PermissionHelper.autoRequestNecessaryPermission() )
		{
			PermissionHelper.requestNecessaryPermissions(s_instance, null, new Action<List<String>>() {
				@Override
				public void onAction(List<String> data) {
					// Nothing to do.
				}
			}, PERMISSION_ACTION_REQUEST);
		}
    }

	@Override
	protected void onLoadNativeLibraries()
	{
		// Cocos2dxActivity's native-library hook; loading goes through initGameEnv so it happens
		// only once.
		initGameEnv();
	}

	/**
	 * Synchronized together with the gameEnvInit flag, so repeated or concurrent callers load the
	 * library once. Resources are validated before the load. The flag is set only after
	 * loadLibrary returns, so an exception leaves it false for another attempt.
	 */
	public synchronized static void initGameEnv()
	{
		if( gameEnvInit )
			return;

		UpdateHelper.validateGameResource();

		try
		{
			System.loadLibrary("obravan");
			gameEnvInit = true;
		} catch (Exception e) {
			Log.e(TAG, "Load GameLib Error => " + e, e);
			e.printStackTrace();
		}
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	// The battery receiver field also marks whether both receivers are registered, so a second
    	// onResume without an onPause registers nothing.
    	if( mBatteryBroadcastReceiver == null )
    	{
    		try {
    			mBatteryBroadcastReceiver	= newBatteryBroadcastReceiver();
    			mWifiBroadcastReceiver		= newWifiBroadcastReceiver();
    	    	// Registration errors are swallowed; the battery and Wi-Fi getters then keep their
    	    	// last values.
    	    	registerReceiver( mBatteryBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	    	registerReceiver( mWifiBroadcastReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
			} catch( Throwable e ) {}
    	}
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	if( mBatteryBroadcastReceiver != null )
    	{
    		try {
        		// Each unregister is tried on its own, so a failure on one does not skip the
        		// other.
        		unregisterReceiver( mBatteryBroadcastReceiver );
    		} catch( Throwable e ) {}
    		try {
        		unregisterReceiver( mWifiBroadcastReceiver );
    		} catch( Throwable e ) {}
    		// Both fields are cleared so the next onResume creates and registers fresh receivers.
    		mBatteryBroadcastReceiver = null;
    		mWifiBroadcastReceiver = null;
    	}
    }

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent, so getLaunchScheme reads the data of the latest launch
		// instead of the first.
		setIntent(intent);
	}

    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// From here on, any static method that posts to myHandler throws a NullPointerException.
    	myHandler = null;
    }

    /** 登录回调	 */
    public static void loginCallback( int result )
    {
    	// Wraps the code as a string field; RESULT_FAIL becomes {"result":"-1"}.
    	// callGameFunction(String, int) instead writes the number unquoted.
    	JSONObject cbdata = new JSONObject();
		try {
			cbdata.put("result", String.valueOf(result));
			loginCallback(cbdata.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public static void loginCallback( String data )
    {
		if(App.IS_DEBUG_MODE)
		{
			Log.d(TAG, "loginCallback ========"+data);
		}

        // Passes the JSON text unchanged under SDKLoginCallBack; it is logged only in debug mode.
        callGameFunction("SDKLoginCallBack", data); 	
    }
    
    public static void logoutCallback(boolean clearUser)
    {
    	// With clearUser true, the validation flag, uid, name, tokens and the first three
    	// third-party fields are cleared before the game gets SDKLogout "1". With false, only "0"
    	// is sent.
    	if(clearUser) {

			s_isUserValidated = false;
			s_thirdUid = null;
			s_thirdUname = null;
			s_thirdAvatar = null;
			s_uid = null;
			s_uname = null;
			s_accessToken = null;
			s_refreshToken = null;
		}

    	Log.d(TAG, "SDK Logout.");
		callGameFunction("SDKLogout", clearUser ? "1" : "0");
    }
    
    /**
     * Builds {"result":<n>} with a numeric value. JSON or bridge exceptions are dropped silently,
     * and nothing is sent before onCreate.
     */
    public static void callGameFunction(String func_name, int result)
    {
    	if (s_instance == null) {

			return;
		}

    	try {
    		JSONObject cbdata = new JSONObject();
			cbdata.put("result", result);
			GameBridge.callGameFunc(s_instance, func_name, cbdata.toString());
		} catch (Exception e) {

		}
    	
    }

	public static void callGameFunction(String func_name, String cbdata)
	{
		if (s_instance == null) {

			return;
		}

		GameBridge.callGameFunc(s_instance, func_name, cbdata);
	}

	/**
	 * Deferred through App.runOnUiThread by delayMillis. s_instance is read again when the
	 * runnable runs, not when it is queued.
	 */
	public static void callGameFunction(final String func_name, final String cbdata, int delayMillis)
	{
		if (s_instance == null) {

			return;
		}

		App.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				GameBridge.callGameFunc(s_instance, func_name, cbdata);
			}
		}, delayMillis);
	}
	

    private Handler initHandler(Activity act)
    {
    	// Bound to the activity's main looper, so every case below, including the dialogs, runs on
    	// the UI thread.
    	return new Handler(act.getMainLooper())
    	{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
	            switch (msg.what) {
	            case MSG_VALIDATE:
	            {
	            	s_instance.validate();
	            	break;
	            }
		 	 	case MSG_UPDATE:
				{
					Log.d(TAG, "== Start Auto Version Check...");
					forceUpdate();
					break;
				}
	            case MSG_RETRY_VALIDATE:
	            {
	            	// With MAX_RETRY 3, a first failure leads to retries with the counter at 0, 1
	            	// and 2, raising it to 3. The next retry message then reports RESULT_FAIL to
	            	// the game and resets the counter.
	            	if(validateRetryTime < MAX_RETRY)
	            	{
	            		s_instance.validate();
	            		validateRetryTime ++;
	            		Log.d(TAG, "********验证用户, 正在进行第"+validateRetryTime+"次尝试*********");
	            	}else{
	            		Log.e(TAG, "********验证用户失败，"+validateRetryTime+"次尝试完成*********");
						loginCallback(RESULT_FAIL);
		            	validateRetryTime = 0;
	            	}
	            	break;
	            }
	            case MSG_START_PAY:
	            {
	            	// Reads back the keys written by startPay. desc holds goodsDesc and body holds
	            	// goodsName.
	            	String orderId	=	msg.getData().getString("orderid");
					double amount	=	msg.getData().getDouble("amount");
					String uid	=	msg.getData().getString("uid");
					String uname	=	msg.getData().getString("uname");
					String desc	=	msg.getData().getString("itemid");
		            String body		=	msg.getData().getString("itemname");
					String eparam		=	msg.getData().getString("token");
					boolean isFast =	msg.getData().getBoolean("isfast");
					int gwId = msg.getData().getInt("gwid");

		            if(isFast)
		            {
			        	Log.d(TAG, "********Start SDKFastPay********");

		            	s_instance.sdkFastPay(orderId, amount, uid, uname, body, eparam, desc, gwId);
		            }else{
			        	Log.d(TAG, "********Start SDKPay********");
			            s_instance.sdkPay(orderId, amount, uid, uname, body, eparam, desc, gwId);
		            }

	            	break;
	            }
	             case MSG_SDK_LOGIN:
	            {
					String memberid	    =	msg.getData().getString("memberid");
					String username	    =	msg.getData().getString("username");
					// The value stored as "password" is passed as sdkLogin's token.
					String token		=	msg.getData().getString("password");
					int loginmode		=	msg.getData().getInt("loginmode");
		            try
		            {
		            	// Exceptions from the subclass login become a short failure toast instead
		            	// of escaping the handler.
		            	s_instance.sdkLogin(memberid, username, token, loginmode);
		            }catch(Exception e)
		            {
		            	Toast.makeText(s_instance, "登录失败", Toast.LENGTH_SHORT).show();
		            }
	            	break;
	            }
	            case MSG_SELECT_IMAGE:
	            {
					// Index 0 picks from the gallery, index 1 captures with the camera, and index
					// 2 closes the dialog without starting anything.
					String[] options = {"相 册","拍 照","取消"};
					AlertDialog.Builder builder = new AlertDialog.Builder(s_instance);
		            builder.setTitle("头像设定：");
		            builder.setItems(options, new DialogInterface.OnClickListener()
		            {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
				            if(which == 2){
				            	return;
				            }

				            Intent intent = null;
				            int action = IMAGE_ACTION_PICK;
				            if(which == 0){
				            	action = IMAGE_ACTION_PICK;
				             	intent = new Intent(Intent.ACTION_PICK, null);
				            	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				            }else{
				            	action = IMAGE_ACTION_CAPTURE;
				            	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				            	// The camera writes its image to tmp.jpg; the capture branch in
				            	// onActivityResult crops from that same path.
				            	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_PATH, IMAGE_CAMERA_TMP)));
				            }

				            try{
				            	// The request code selects the branch in onActivityResult. A
				            	// missing gallery or camera app is only logged.
				            	s_instance.startActivityForResult(intent, action);
				            }catch(Throwable ex){
				            	ex.printStackTrace();
				            }
						}
					});
		            builder.create().show();
	            	break;
	            }
	            case MSG_IMAGE_UPLOAD:
	            {
					String memberId	=	msg.getData().getString("memberid");
					String username	=	msg.getData().getString("username");
					String token	=	msg.getData().getString("token");
					String filepath	=	msg.getData().getString("filepath");

					// Runs on the main thread, so uploadImage creates its progress dialog there
					// before moving the upload to a background task.
					uploadImage(memberId, username, token, filepath);
					break;
	            }

	            }
			}};
    }

    /**
     * Broadcasts a launcher shortcut install for entryActivity, or for this activity's class when
     * entryActivity is empty. A shortcut with the same title that points at this class is removed
     * first, and duplicate is set to false. An unknown class name throws inside the try, so
     * nothing is installed.
     */
    public void installShortcut(int drawableId, String title, String entryActivity)
    {
    	uninstallShortcut(title, getClass());
        try {
	    	Class<?> entryClazz = getClass();
	    	if(!TextUtils.isEmpty(entryActivity))
	    	{
	    		entryClazz	= Class.forName(entryActivity);
	    	}

           Intent shortcutIntent = new Intent();
           shortcutIntent.setClass(getApplicationContext(),
           		entryClazz);
        
           shortcutIntent.setAction(Intent.ACTION_MAIN);
           shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

           Intent installIntent = new Intent(
                   "com.android.launcher.action.INSTALL_SHORTCUT");
           Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
                   .fromContext(this, drawableId);
           installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
           installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

           installIntent.putExtra("duplicate", false);
           installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,iconRes);

           sendBroadcast(installIntent);
       } catch (Throwable ex) {
           ex.printStackTrace();
       }
    }

    /**
     * Sends the launcher uninstall broadcast for a shortcut matched by name and target class.
     * Errors are only logged.
     */
    private void uninstallShortcut(String shortcutName, Class<?> entryClazz)
    {
    	try{
	        Intent shortcut = new Intent("android.intent.action.MAIN");
	        shortcut.setClass(getApplicationContext(), entryClazz);
	        shortcut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        shortcut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        Intent uninentent = new Intent(
	                "com.android.launcher.action.UNINSTALL_SHORTCUT");
	        uninentent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
	        uninentent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
	        uninentent.putExtra("duplicate", false);
	        sendBroadcast(uninentent);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
       
    }
    
    public static Object getActivityInstance() {
        return s_instance;
    }

    /**
     * Stops audio, then asks AlarmManager to fire the package's launch intent one second later on
     * the RTC clock and exits the process. FLAG_CANCEL_CURRENT replaces a pending intent left by
     * an earlier restart with the same request code. Without a PackageManager or a launch intent,
     * the method returns after stopping audio and does not exit.
     */
    public static void restartApp()
	{
		try {

			s_instance.stopGame();

			PackageManager pm = s_instance.getPackageManager();
			if( pm != null )
			{
				Intent intent = pm.getLaunchIntentForPackage(s_instance.getPackageName());
				if( intent != null )
				{
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent restartIntent = PendingIntent.getActivity(s_instance, 1588665188, intent, PendingIntent.FLAG_CANCEL_CURRENT);
					AlarmManager mgr = (AlarmManager)s_instance.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
					mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
					Log.d(TAG, "Restarting...");
					App.exitProcess();
				}
			}
		} catch(Exception e) {

			e.printStackTrace();
		}
	}

	private BroadcastReceiver mBatteryBroadcastReceiver = null;
	private BroadcastReceiver mWifiBroadcastReceiver = null;

	/**
	 * The percentage is level * 100 / scale in integer math: level 45 of scale 50 gives 90, and
	 * level 7 of 9 gives 77. A negative level or a zero scale keeps the previous value.
	 */
	private BroadcastReceiver newBatteryBroadcastReceiver()
	{
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int level	= intent.getIntExtra(BatteryManager.EXTRA_LEVEL,  0);
					int scale	= intent.getIntExtra(BatteryManager.EXTRA_SCALE,  100);
					if( level >= 0 && scale > 0 )
					{
						batteryLevel	= (level * 100 / scale);
					}
				}
			}
		};
	}

	public static int getBatteryLevel()
    {
		return batteryLevel;
    }

	private BroadcastReceiver newWifiBroadcastReceiver()
	{
		// Any Wi-Fi state change triggers a fresh read of the current connection's RSSI. The value
		// is bucketed into 0 to 4; with no manager or no connection info, the old value stays.
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try {
					WifiManager wm = (WifiManager) s_instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					if (wm != null) {
						WifiInfo info = wm.getConnectionInfo();
						if (info != null) {
							wifiLevel = WifiManager.calculateSignalLevel(info.getRssi(), 5);
						}
					}
					Log.d(TAG, "WIFI Level : " + wifiLevel);
				}catch (Throwable e){
					e.printStackTrace();
				}
			}
		};
	}

	public static int getWIFILevel()
    {
		return wifiLevel;
    }

	public static int isNetworkAvailable()
    {
    	boolean available = BaseUtils.isNetworkAvailable(s_instance);
		// Converted to 1 or 0 because the game side takes ints, not booleans.
		return available ? 1 : 0;
    }

    public static int getNetworkType()
    {
    	// Returns 1 when BaseUtils.isMobileNetwork is true and 2 whenever it is false.
    	return BaseUtils.isMobileNetwork(s_instance) ? 1 : 2;
    }

    /**
     * True for any order id starting with "0", such as "0123"; these orders skip the user check in
     * startPay.
     */
    protected static boolean isSinglePayOrder( String gameOrderId )
	{
		return gameOrderId.startsWith(SINGLE_PLAYER_ORDERID_PREFIX);
	}
    public static void showToast( String msg, int message_length )
    {
    	// A message_length of 2 is the only value that passes true to App.showToast.
    	App.showToast(msg, message_length == 2);
    }

    /**
     * Default handling for API responses. An optional inner listener is asked first, and if it
     * returns true the default logic is skipped. Request type 0 is user validation; other types
     * only return true.
     */
    public static class MyApiRequestListener implements ApiRequestListener {

    	private ApiRequestListener callbackListener	= null;
    	
    	public MyApiRequestListener()
    	{
    		this.callbackListener	= null;
    	}
    	
    	public MyApiRequestListener( ApiRequestListener inner )
    	{
    		this.callbackListener	= inner;
    	}
    	
		@Override
		public boolean onError(int requestType, int statusCode) {

			if( callbackListener != null && callbackListener.onError(requestType, statusCode) )
			{
				return true;
			}

			Log.e(TAG, "********MyApiRequestListener onError, statusCode = " + statusCode);
			// 请求类型 0 为用户信息验证
			if( requestType == 0 )
			{
				// For validation, status 150 changes nothing. Status 151 clears the validated flag
				// and reports RESULT_LOGIN_FAILED. Any other status clears the flag and schedules
				// a retry one second later, counted against MAX_RETRY.
				if( statusCode != 150 )
				{
					s_isUserValidated = false;

					if(statusCode == 151)
                    {
                        loginCallback(RESULT_LOGIN_FAILED);
                    }else {

						myHandler.sendEmptyMessageDelayed(MSG_RETRY_VALIDATE, 1000);
					}
				}
			}

			// Always returns true, so the caller sees every error as handled.
			return true;
		}

		@Override
		public boolean onSuccess(int requestType, Object responseData) {

			if( callbackListener != null && callbackListener.onSuccess(requestType, responseData) )
			{
				return true;
			}
			
			if( requestType == 0 )
			{
				// The validation response must be a map of strings keyed as read below; any other
				// type throws a ClassCastException here.
				HashMap<String, String> respData	= (HashMap<String, String>)responseData;
				String newuid	= respData.get("uid");
		    	String accessToken	= respData.get("access_token");
		    	String refreshToken	= respData.get("refresh_token");

				// Both tokens are saved before any comparison, so they are stored even when the
				// game is not notified.
				PrefUtil.setAccessToken(s_instance.getApplicationContext(), accessToken);
				PrefUtil.setRefreshToken(s_instance.getApplicationContext(), refreshToken);

		    	String newuname	= respData.get("u");

		    	String isReg	= respData.get("isreg");

                // Only the exact string "1" marks a new registration; null or any other value
                // gives false.
                s_isReg = !(isReg == null || !isReg.equals("1"));

		    	// Computed before the statics are overwritten below. It is true only when the
		    	// previous uid, name and both tokens were all set and each one equals the new
		    	// response, as in a repeat validation that returns the same four values.
		    	boolean tryOpenGame	= !TextUtils.isEmpty(s_uid)
		    									   && !TextUtils.isEmpty(s_uname)
		    									   && !TextUtils.isEmpty(s_accessToken)
		    									   && !TextUtils.isEmpty(s_refreshToken)
		    									   && TextUtils.equals(s_uid, newuid)
		    									   && TextUtils.equals(s_uname, newuname)
		    									   && TextUtils.equals(s_accessToken, accessToken)
		    									   && TextUtils.equals(s_refreshToken, refreshToken);
	
		    	
		    	// From here the statics hold the new account. Moving these assignments above the
		    	// comparison would make tryOpenGame true whenever all four new values are
		    	// non-empty.
		    	s_isUserValidated = true;
		    	s_uid = newuid;
		    	s_uname = newuname;
		    	s_accessToken = accessToken;
		    	s_refreshToken = refreshToken;

		    	BaseUtils.saveAccountInfo(s_instance, newuid, newuname);
		    	// An SDK account from AccountManager takes priority over the t_* fields of the
		    	// server response.
		    	AccountInfo sdkAccInfo = AccountManager.getInstance().getSDKAccountInfo();

		    	if( sdkAccInfo != null )
		    	{
		    		s_thirdUid		= sdkAccInfo.getId();
		    		s_thirdUname	= sdkAccInfo.getName();
		    		s_thirdAvatar	= sdkAccInfo.getAvatarUrl();
					s_thirdUSex     = String.valueOf(sdkAccInfo.getSex());
		    		s_thirdUNick	= sdkAccInfo.getNickname();
		    		s_thirdAudit	= sdkAccInfo.getAudit();
		    	}else{

		    		s_thirdUid		= respData.get("t_uid");
		    		s_thirdUname	= respData.get("t_uname");
		    		s_thirdAvatar	= respData.get("t_uavatar");
					s_thirdUSex		= respData.get("t_usex");
		    		s_thirdUNick	= respData.get("t_unick");
		    		s_thirdAudit	= StrUtils.getInt(respData.get("t_uaudit"));
		    	}

				// config is JSON text inside the map. If it parses, it is nested as an object; if
				// not, it is logged and left out while the rest of the callback is still sent.
				String gameCfgStr = respData.get("config");
		    	JSONObject cbdata = new JSONObject();
		    	
		    	try {
		    		cbdata.put("result", String.valueOf(RESULT_SUCCESS));
		    		cbdata.put("uid", newuid);
		    		cbdata.put("token", accessToken);
		    		cbdata.put("uname", newuname);

					if(!TextUtils.isEmpty(gameCfgStr)) {
                        try {

                            JSONObject gameCfg = new JSONObject(gameCfgStr);
                            cbdata.put("config", gameCfg);

                        } catch (JSONException e) {

                            Log.e(TAG, "Game Config Data Format Error => " + e);
                        }
                    }

		    		// Each optional sdk* key is added only when it has a value, so the game must
		    		// treat every one as possibly missing.
		    		if(!TextUtils.isEmpty(s_thirdUid))
		    		{
		    			cbdata.put("sdkuid", s_thirdUid);
		    		}
					if(sdkAccInfo != null && !TextUtils.isEmpty(sdkAccInfo.getUnionId()))
					{
						cbdata.put("sdkunionid", sdkAccInfo.getUnionId());
					}
		    		if(!TextUtils.isEmpty(s_thirdUname))
		    		{
		    			cbdata.put("sdkuname", s_thirdUname);
		    		}
					if(!TextUtils.isEmpty(s_thirdUSex))
					{
						cbdata.put("sdkusex", s_thirdUSex);
					}
		    		if(!TextUtils.isEmpty(s_thirdAvatar))
		    		{
		    			cbdata.put("sdkuavatar", s_thirdAvatar);
		    		}
		    		if(!TextUtils.isEmpty(s_thirdUNick))
		    		{
		    			cbdata.put("sdkunick", s_thirdUNick);
		    		}
		    		if(s_thirdAudit >= 0)
		    		{
		    			cbdata.put("sdkuaudit", s_thirdAudit);
		    		}
		    	} catch (JSONException e) {

		    		Log.e(TAG, "Validate Result Data Format Error => " + e);
		    	}

	        	// validateRetryTime+1 is the attempt count: 1 when the first try succeeds, and 4
	        	// after three retries.
	        	Log.d(TAG, "********验证用户成功，"+(validateRetryTime+1)+"次尝试*********");
	        	if(App.IS_DEBUG_MODE)
	        	{
	        		showToast("用户验证成功", 1);
	        	}

	        	validateRetryTime = 0;

	        	// A repeat of the same account sends nothing to the game. Otherwise, mode 2
	        	// answers through SDKShowCenterCallBack and any other mode through
	        	// SDKLoginCallBack, with the same JSON.
	        	if( tryOpenGame )
	        	{
	        		// 验证结果跟之前保存的一样, 不需要重复通知游戏
	        		Log.d(TAG, "********重复用户验证，无需通知游戏");
	        	}else{
	        		if(s_loginMode == 2)
		    		{
						callGameFunction("SDKShowCenterCallBack", cbdata.toString());
		    		}else{
		            	loginCallback(cbdata.toString());
		    		}
	        	}
	        	
	        	setMemberId(s_uid);
			}

			return true;
		}
    	
    }

	/**
	 * Action 2 first tries the notification settings screen. Every action, including action 2 when
	 * that screen is missing or throws, then tries the app details screen. Returns 1 once a screen
	 * starts, and 0 when neither resolves or before onCreate.
	 */
	public static int launchAppSettings(int action)
	{
		if (s_instance == null) {

			return 0;
		}

		Log.d(TAG, "launchAppSettings => " + action);

		try {

			if (action == 2) {

				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra("app_package", s_instance.getPackageName());
				intent.putExtra("app_uid", s_instance.getApplicationInfo().uid);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, s_instance.getPackageName());
				intent.putExtra(Settings.EXTRA_CHANNEL_ID, s_instance.getApplicationInfo().uid);

				if (isIntentAvailable(intent)) {

					s_instance.startActivity(intent);
					return 1;
				}
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "launchAppDetailsSettings Exception => " + ex.getMessage(), ex);
		}

		try {

			Intent intent = new Intent();
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", s_instance.getPackageName(), null));

			if(isIntentAvailable(intent)) {

				s_instance.startActivity(intent);
				return 1;
			}
		}
		catch (Exception ex)
		{
			Log.e(TAG, "launchAppDetailsSettings Exception => " + ex.getMessage(), ex);
		}

		return 0;
	}

	/**
	 * Resolves with MATCH_DEFAULT_ONLY, so only activities that accept default implicit intents
	 * count.
	 */
	private static boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = s_instance.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	public static int isNotificationEnabled()
	{
		// Returns 0 without the push plugin, whatever the system notification setting is.
		if (s_instance == null || hasPushPlugin() != 1) {

			return 0;
		}

		boolean enabled = NotificationManagerCompat.from(s_instance).areNotificationsEnabled();
		Log.d(TAG, "isNotificationEnabled => " + enabled);
		return enabled ? 1 : 0;
	}

	public static int hasPushPlugin()
	{
		boolean enabled = PushManager.getInstance().isEnabled();
		Log.d(TAG, "hasPushPlugin => " + enabled);
		return enabled ? 1 : 0;
	}

	/** 设置游戏版本和运行模式   */
    public static void setGameMode( int version, int mode )
    {
    	// The version goes both to Api and to the stored current game version.
    	Api.setGameVersion(version);
		BaseUtils.updateCurrentGameVersion(GameApplication.getInstance(), version);

    	// Debug mode can only be switched on here: once App.IS_DEBUG_MODE is true, a later mode 0
    	// keeps it true.
    	App.IS_DEBUG_MODE = App.IS_DEBUG_MODE || mode > 0;
    	Log.d(TAG, "Current Game Version = " + version + ", Running in " + (App.IS_DEBUG_MODE ? "Debug Mode" : "Production Mode"));
    }

	public static void setUserInfo( int loginType, int balance, float level )
	{
		// Only the first argument is kept, converted to text as s_uid; balance and level are not
		// stored.
		s_uid	= String.valueOf(loginType);
	}

	public static void setUserInfo( int cType, int balance, float level, int registerDays, int loginDays, int rounds )
	{
		Log.d(TAG,
		"== Current User State => " +
				cType +
				" exp = " + balance +
				" pay = " + level +
				" register_days = " + registerDays +
				" login_days = " + loginDays +
				" rounds = " + rounds);

		// All six values are logged, but only cType is stored, as text, in s_uid.
		s_uid	= String.valueOf(cType);
	}

	public static void setUserMode(int mode)
	{
		Log.d(TAG, "setUserMode => " + mode);
		BaseUtils.setUserMode(s_instance, mode);
	}

	public static int getUserMode()
	{
		// Returns 999 whenever AccountManager reports guest mode, ahead of any stored user mode.
		if(AccountManager.getInstance().isGuestMode())
		{
			return 999;
		}

		return BaseUtils.getUserMode(s_instance);
	}

	public static void savePreference(String key, String value, String fileName)
	{
		Utils.savePreference(s_instance, key, value, fileName);
	}

	public static void removePreference(String key, String fileName)
	{
		Utils.removePreference(s_instance, key, fileName);
	}

    public static String readPreference(String key, String fileName)
    {
    	String val	= Utils.readPreference(s_instance, key, fileName);
    	// A missing key comes back as an empty string, never null.
    	return val == null ? "" : val;
    }
    
    public static String getUDID()
	{
		return BaseUtils.getDid(s_instance);
	}

	public static String getModel()
	{
		String sModel	= BaseUtils.getModel();
		// "NA" replaces an empty or null model or brand.
		return TextUtils.isEmpty(sModel) ? "NA" : sModel;
	}

	public static String getBrand()
	{
		String sBrand	= BaseUtils.getBrand();
		return TextUtils.isEmpty(sBrand) ? "NA" : sBrand;
	}

	public static int isMoreGamesOn()
	{
		return s_instance.isMoreGamesEnabled() ? 1 : 0;
	}

	public static void feedback()
	{
		// Not Available
	}

    protected String getAppName()
	{
    	// getGameName reads this through s_instance.
    	return BaseUtils.getAppName(this);
	}

	public static String getSDCardPath()
	{
		String sdcard_path = FileUtils.getSDCardPath();
		return sdcard_path == null ? "" : sdcard_path;
	}

	public static String getAppCachePath()
	{
		// The internal cache directory of the application, not of the activity.
		String apppath	= GameApplication.getInstance().getCacheDir().getAbsolutePath();

		Utils.debugLog("APP CACHE PATH => " + apppath);
		return apppath == null ? "" : apppath;
	}

	/**
	 * Storage and camera permissions come first. When no runtime request is needed, the success
	 * action runs directly on the calling thread; otherwise PermissionHelper runs it after a
	 * grant, and a denial does nothing. The success action creates the images folder under the
	 * game id, stores the member and crop size in the IMAGE_* statics, and posts MSG_SELECT_IMAGE
	 * so the chooser opens on the main thread.
	 */
	public static void selectImage( final String memberId, final String username, final String token, final int imgWidth, final int imgHeight )
	{
		Action<List<String>> successAction = new Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {

				IMAGE_PATH	= Environment.getExternalStorageDirectory() + File.separator + getGameID() + File.separator + "images";
				File file	= new File(IMAGE_PATH);
				if( !file.exists() )
				{
					try
					{
						// If mkdirs throws, a toast is shown and no chooser appears.
						file.mkdirs();
					}
					catch (Exception ex)
					{
		    			showToast("SD卡读写失败。", 1);
						return;
					}
				}

				IMAGE_MEMBERID	= memberId;
				IMAGE_USERNAME	= username;
				IMAGE_TOKEN		= token;
				IMAGE_WIDTH		= imgWidth;
				IMAGE_HEIGHT	= imgHeight;

				Message msg = new Message();
		    	msg.what = MSG_SELECT_IMAGE;
		    	myHandler.sendMessage(msg);
			}
		};

		if( !PermissionHelper.needRequestPermission(s_instance) )
		{
			successAction.onAction(null);
			return;
		}

		String[] necessaryPermisssions = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA
		};

		Action<List<String>> denyAction = new Action<List<String>>() {
			@Override
			public void onAction(List<String> data) {

			}
		};

    	PermissionHelper.requestPermissions(s_instance, necessaryPermisssions, successAction, denyAction, PERMISSION_ACTION_REQUEST);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		Log.d(TAG, "onActivityResult RequestCode = " + requestCode);
		Log.d(TAG, "onActivityResult ResultCode  = " + resultCode);

		// A cancelled result skips every branch, including the return from the permission settings
		// page, and goes straight to the superclass.
		if(resultCode != Activity.RESULT_CANCELED)
		{
            switch (requestCode) {
                case IMAGE_ACTION_PICK:
                    if (data != null && data.getData() != null) {

						Log.d(TAG, "IMAGE PICK Finished, start zoom");
						// Crops the picked content URI into tmp2.jpg.
						startPhotoZoom(data.getData(), Uri.fromFile(new File(IMAGE_PATH, IMAGE_CAMERA_TMP2)));
                    }
                    break;
                case IMAGE_ACTION_CAPTURE:
                	// Crops the file the camera wrote into tmp2.jpg.
                	startPhotoZoom(
                			Uri.fromFile(new File(IMAGE_PATH, IMAGE_CAMERA_TMP)),
                			Uri.fromFile(new File(IMAGE_PATH, IMAGE_CAMERA_TMP2)));
                    break;
                case IMAGE_ACTION_ZOOM:
                	if (data != null && data.getExtras() != null) {

                		try{

                			// The crop result is read from tmp2.jpg on disk, not from the returned
                			// intent, although the extras must still be non-null to get here.
                			String filepath = IMAGE_PATH + File.separator + IMAGE_CAMERA_TMP2;
                			Log.d(TAG, "IMAGE Zoom Finished, try to load result file => " + filepath);

                			File tmpFile = new File(filepath);
                			if( tmpFile.exists() && tmpFile.canRead() )
							{
                				String avatarFilepath = IMAGE_PATH + File.separator + IMAGE_AVATAR;
                				File avatarFile	= new File(avatarFilepath);

                				FileInputStream input = null;
                				FileOutputStream output = null;
                				try{

                					input = new FileInputStream(tmpFile);
                					// Decoding the crop and re-encoding it as an 80-quality JPEG
                					// writes avatar.jpg. A file that does not decode posts no
                					// upload.
                					Bitmap bitmap = BitmapFactory.decodeStream(input);
                					if (bitmap != null) {

                				    	output = new FileOutputStream(avatarFile);
        				              	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);

						            	Message msg = new Message();
						            	msg.what = MSG_IMAGE_UPLOAD;

						            	Bundle b = new Bundle();
						            	b.putString("memberid", IMAGE_MEMBERID);
						            	b.putString("username", IMAGE_USERNAME);
						            	b.putString("token", IMAGE_TOKEN);
						            	b.putString("filepath", avatarFilepath);
						            	msg.setData(b);

						            	// The upload is queued through the handler, so uploadImage
						            	// starts on the main thread after this result has been
						            	// handled.
						            	myHandler.sendMessage(msg);
						            }
                				}catch(Exception e)
								{
                					e.printStackTrace();
                				}finally
								{
                          			if(input != null){
                              			input.close();
                          			}
                          			if(output != null){
                        				output.close();
                        			}
                				}

                				// Both temporary files are deleted whether or not the upload
                				// message was posted; avatar.jpg is removed later by uploadImage.
                				tmpFile.delete();
                				tmpFile	= new File(IMAGE_PATH, IMAGE_CAMERA_TMP);
                				if(tmpFile.exists()){
                					tmpFile.delete();
                				}
							}
							else
							{
                				Log.e(TAG, "IMAGE Zoom Finished, but result file not found => " + filepath);
							}
                		}catch(Throwable e)
						{
                			e.printStackTrace();
                			Log.e(TAG, "Image ZOOM exception = > " + e);
                		}

                    }
                    break;

				case PERMISSION_ACTION_REQUEST:

					// 显示了上次无权限界面，请求授权返回界面
					if( PermissionHelper.PENDING_PERMISSIONS != null && PermissionHelper.PENDING_PERMISSIONS.length > 0
							&& !AndPermission.hasPermissions(this, PermissionHelper.PENDING_PERMISSIONS) )
					{
						// Coming back from the settings page with permissions still missing
						// reopens the settings prompt with the same request code. Once the
						// permissions are granted, the pending list is cleared.
						PermissionHelper.openAppPermissionSetting(this, "请开启权限管理中心，授予必须权限哦", PERMISSION_ACTION_REQUEST);
					}else{

						PermissionHelper.PENDING_PERMISSIONS = null;
					}
					break;

				}
            }

            // Always passed on to Cocos2dxActivity after the local handling.
            super.onActivityResult(requestCode, resultCode, data);
	}

	//cutPicture
	protected void startPhotoZoom(Uri source, Uri out)
	{
	    if(source == null || out == null){
	    	return;
	    }


	    // Uses the crop action with a 1:1 aspect ratio and IMAGE_WIDTH by IMAGE_HEIGHT output,
	    // written to out with return-data off. A device with no crop handler only logs the error.
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(source, "image/*");
	    // crop为true是设置在开启的intent中设置显示的view可以剪裁
	    intent.putExtra("crop", "true");

	    // aspectX aspectY 是宽高的比例
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);

	    // outputX,outputY 是剪裁图片的宽高
	    intent.putExtra("outputX", IMAGE_WIDTH);
	    intent.putExtra("outputY", IMAGE_HEIGHT);
	    intent.putExtra("scale", true);
	    intent.putExtra("return-data", false);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    intent.putExtra("noFaceDetection", false);
	    try{
	    	startActivityForResult(intent, IMAGE_ACTION_ZOOM);
	    }catch(Throwable ex){
	    	ex.printStackTrace();
	    }
	}

	/**
	 * The sign is the MD5 digest of memberId, username and token joined with a fixed suffix. The
	 * upload runs through App.execute, with 5000 and 15000 passed to uploadFile as timeouts.
	 */
	private static void uploadImage( String memberId, String username, String token, String filepath )
    {
		Log.d(TAG, "Uploading Avatar => " + memberId + " / " + username + " / " + filepath);
		// Shown on the calling thread, which is the main thread when reached from
		// MSG_IMAGE_UPLOAD. It is dismissed at the end of the background task on both success and
		// failure.
		final ProgressDialog mpDialog = ProgressDialog.show(s_instance, "提示", "正在上传头像，请稍候...");

		App.execute(new Runnable() {
			@Override
			public void run() {

				String avatarUrl = null;

				//上传头像
				try {

					Map<String, String> params	= new HashMap<String, String>();
					params.put("memberid", memberId);
					params.put("username", username);
					params.put("token", token);
					params.put("sign", BaseUtils.md5Digest(memberId + username + token + "SIGN_SALT_PLACEHOLDER"));
					avatarUrl	= UploadUtils.uploadFile(Hosts.getAvatarUploadUrl(), filepath, params, 5000, 15000);
					Log.d(TAG, "Avatar Upload Finished => " + avatarUrl);

					File tmp	= new File(filepath);
					// The avatar file is deleted as soon as uploadFile returns, before the
					// returned URL is checked.
					tmp.delete();
				} catch (Exception e) {

					e.printStackTrace();
					Log.e(TAG, "Avatar Upload Error : " + e);
				}

				// An empty URL, including one left null by an exception, shows a retry toast and
				// sends no game callback.
				if( TextUtils.isEmpty(avatarUrl) )
				{
					BaseGame.showToast("上传失败，请稍后再试...", 1);
				}
				else
				{
			    	JSONObject json = new JSONObject();
			    	try {
			    		json.put("result", RESULT_SUCCESS);
						json.put("memberid", memberId);
						json.put("local", filepath);
						json.put("remote", avatarUrl);

						Log.d(TAG, "Game Callback [updateUserAvatar] => " + json.toString());
						callGameFunction("updateUserAvatar", json.toString());
					} catch (JSONException e) {

						Log.e(TAG, "updateUserAvatar callback json error : " + e);
					}
				}


				mpDialog.dismiss();
			}
		});
    }

	public static void callPhone(final String number)
	{
		s_instance.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Built on the UI thread; only the positive button dials, through
				// BaseUtils.callPhone, and the negative button just closes the dialog.
				new android.app.AlertDialog.Builder(s_instance)
				.setTitle("提示")
				.setMessage("拨打电话 ： "+number + "，是否继续？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener(){
							public  void onClick(DialogInterface dialog,
									int which)
							{
								BaseUtils.callPhone(s_instance, number);
							}
						})
				.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener(){
							public  void onClick(DialogInterface dialog,
									int which)
							{

							}
						})
				.show();
			}});

	}

	public static String getServiceQQ()
	{
		return s_instance.getCustomerServiceQQ();
	}

	public static String getServiceTel()
    {
        return s_instance.getCustomerServiceTel();
    }
	
	public static String getReleaseDate()
	{
		Date rdate	= BaseUtils.getReleaseDate(s_instance);
		if( rdate != null )
		{
			// Formats as eight digits: year, then month, then day.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			return sdf.format(rdate);
		}
		
		// Falls back to a fixed string when BaseUtils has no release date.
		return "20191231";
	}

	public static int getRunningMode()
	{
		// Returns 1 in review mode and 0 otherwise.
		return BaseUtils.isReviewMode(s_instance) ? 1 : 0;
	}

	public static void startValidate() {
		 // Posts MSG_VALIDATE after SDK_CALL_DELAY; retries are scheduled separately by
		 // MyApiRequestListener.
		 myHandler.sendEmptyMessageDelayed(MSG_VALIDATE, SDK_CALL_DELAY);
	}

	public static void openBrowser( String url )
	{
		// An empty URL is ignored. A URL no app can open is only logged.
		if( TextUtils.isEmpty(url))
			return;

		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

	    try {
	    	s_instance.startActivity(intent);
	    }catch(Throwable ex) {
	    	ex.printStackTrace();
	    }
	}

	public static int checkAppVersion(String packageName)
	{
		try {

			// Returns the installed versionCode, or 0 when the package is missing or the lookup
			// throws.
			int versionCode	= s_instance.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			Log.d(TAG, "APP Version Check Result : " + packageName + " >> " + versionCode);
			return versionCode;
		} catch (Throwable e) {

			Log.e(TAG, "APP Version Check Error : " + e.getMessage());
			return 0;
		}
	}

	public static void openApp(String packageName, String activityFullName)
    {
		Log.d(TAG, "Start App  => " + packageName + " : " + activityFullName);
		try{

			Intent intent = new Intent();
			// Starts the named activity explicitly as a launcher entry in a new task; errors are
			// only logged.
			ComponentName cn = new ComponentName(packageName, activityFullName);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setComponent(cn);
			s_instance.startActivity(intent);

		}catch(Exception ex)
		{
			ex.printStackTrace();
		}

    }

	public static int isSupportWebGL()
	{
		// API 19 and later always return 1, and below API 17 return 0. API 17 and 18 create a
		// throwaway WebView and return 0 only when its user agent contains "534.30".
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			return 1;
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return 0;
		}

		WebView view = new WebView(s_instance);
		String userAgent = view.getSettings().getUserAgentString();
		view.destroy();
		return userAgent.indexOf("534.30") == -1 ? 1 : 0;
	}

	public static String getLaunchScheme()
	{
		if(s_instance == null)
			return "";

		// The URI stored by LauncherActivity takes priority over the data of the current intent.
		Uri launchUri = LauncherActivity.getLaunchUri();
		if( launchUri == null ) {

			Intent intent = s_instance.getIntent();
			launchUri = intent == null ? null : intent.getData();
		}

		if( launchUri == null )
		{
			Log.w(TAG, "getLaunchScheme Fail: Empty URI");
			return "";
		}

		String retStr = null;

		try {

			JSONObject root = new JSONObject();
			root.put("uri", launchUri.toString());

			String scheme	= launchUri.getScheme();
			String host		= launchUri.getHost();
			String path		= launchUri.getPath();

			if( !TextUtils.isEmpty(scheme) ) {

				root.put("scheme", scheme);
			}

			if( !TextUtils.isEmpty(host) ) {

				root.put("host", host);
			}

			if( !TextUtils.isEmpty(path) ) {

				root.put("path", path);
			}

			// Uri.getPort returns -1 when the URI has no port, and that value is still written.
			root.put("port", launchUri.getPort());

			JSONObject params = new JSONObject();
			root.put("params", params);

			// getQueryParameterNames throws on opaque URIs such as "mailto:x", which ends in the
			// catch and an empty result.
			Set<String> paramKeys = launchUri.getQueryParameterNames();

			if( paramKeys != null && paramKeys.size() > 0) {

				for( String paramName : paramKeys ) {

					// For a repeated key, getQueryParameter returns the first value, so "?a=1&a=2"
					// gives a=1.
					String paramValue = launchUri.getQueryParameter(paramName);
					if( paramValue != null ) {

						params.put(paramName, paramValue);
					}
				}
			}

			retStr = root.toString();

		} catch (Exception e) {

			Log.e(TAG, "Scheme Parsing Exception => " + e, e);
			e.printStackTrace();
		}

		Log.d(TAG, "getLaunchScheme => " + retStr);

		return retStr == null ? "" : retStr;
	}

	public static int copyToClipboard(final String text)
	{
		if(BaseGame.s_instance == null || TextUtils.isEmpty(text))
		{
			return 0;
		}

		// Returns 1 as soon as the copy is queued; a failure inside the runnable is only logged.
		BaseGame.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				try
				{
					ClipboardManager cm = (ClipboardManager) BaseGame.s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(text);
				}catch(Throwable ex)
				{
					ex.printStackTrace();
				}
			}
		});

		return 1;
	}

	public static int isAppInstalled(String packageName)
	{
		// Returns -1 for an empty name, 1 when an installed package name matches exactly, and 0
		// otherwise or on error.
		if(TextUtils.isEmpty(packageName))
		{
			return -1;
		}

		try{

			PackageManager pm = s_instance.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			if(packages != null)
			{
				for(int i=0; i<packages.size(); i++)
				{
					PackageInfo pi = packages.get(i);
					String pname = pi.packageName;
					if(packageName.equals(pname))
					{
						return 1;
					}
				}
			}
		}catch(Throwable ex)
		{
			ex.printStackTrace();
		}

		return 0;
	}

	/**
	 * Held statically so the anonymous client can reach the connection from its callbacks; each
	 * save replaces it.
	 */
	private static MediaScannerConnection msc;


	public static int saveImgToGallery(String imgPath, String title, String description) {// 保存到相册
		// Inserts the file into MediaStore, then scans the returned content URL and disconnects
		// when the scan completes. Returns 1 once the connection is requested, before the scan
		// finishes. Returns 0 for any empty argument, a missing file or a failed insert.
		if (s_instance == null || TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
			return 0;
		}
		try {

			File image = new File(imgPath);
			if (!image.exists()) {

				Log.e(TAG, "saveImgToGallery error, file not exists : " + imgPath);
				return 0;
			}

			final String url = MediaStore.Images.Media.insertImage(s_instance.getContentResolver(),
					image.getAbsolutePath(), title, description);

			Log.d(TAG, "saveImgToGallery insert url : " + url);

			if(TextUtils.isEmpty(url)) {
				Log.d(TAG, "saveImgToGallery insert fail.");
				return 0;
			}

			// 通知相册更新
			msc = new MediaScannerConnection(s_instance, new MediaScannerConnection.MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
					try {
						msc.scanFile(url, null);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				public void onScanCompleted(String path, Uri uri) {
					try {
						msc.disconnect();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			msc.connect();



			return 1;

		} catch (Throwable ex) {
			ex.printStackTrace();
		}

		return 0;
	}

	public static void resetFocus() {
		if(s_instance == null)
		{
			return;
		}
		// Sets Cocos2dxActivity's hasFocus field directly on the live activity.
		s_instance.hasFocus = true;
	}

	public static int getVersionCodeOfPackage(String packageName)
	{
		return BaseUtils.getVersionCode(s_instance.getApplicationContext(), packageName);
	}


	private void setCutoutMode() {
		// On Android P and later the window may extend into the display cutout on the short edges;
		// earlier releases keep the default.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return;
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		getWindow().setAttributes(attributes);
	}

	public static int requestNecessaryPermissions(final int inMode)
	{
		// Returns 0 with no callback when no runtime request is needed. Otherwise it returns 1 at
		// once, and later sends requestNecessaryPermissionsCallback with 1 on grant or 2 on
		// denial. inMode 1 requests directly; any other value shows the description dialog first.
		if(!PermissionHelper.needRequestPermission(s_instance)) {

			return 0;
		}

		s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Action<List<String>> successAction = new Action<List<String>>() {
					@Override
					public void onAction(List<String> data) {

						BaseGame.callGameFunction("requestNecessaryPermissionsCallback", 1);
					}
				};

				Action<List<String>> denyAction = new Action<List<String>>() {
					@Override
					public void onAction(List<String> data) {

						BaseGame.callGameFunction("requestNecessaryPermissionsCallback", 2);
					}
				};

				if( inMode == 1 ) {

					PermissionHelper.requestNecessaryPermissions(BaseGame.s_instance, successAction, denyAction, PERMISSION_ACTION_REQUEST);
				}
				else
				{
					PermissionHelper.requestNecessaryPermissionsWithDescDialog(BaseGame.s_instance, successAction, denyAction, PERMISSION_ACTION_REQUEST);
				}
			}
		});

		return 1;
	}

	public static int isVoiceEnabled()
	{
		// Always returns 0.
		return 0;
	}
}
