/*
 * Provides a default account provider that AccountManager builds in guest mode, which records
 * login credentials and sends them for validation. init stores the application and the ACCOUNT
 * config, and onActivityCreate records the current activity. startLogin fills missing values from
 * the stored account info, saves trimmed credentials and then calls GameActivity.startValidate.
 * doValidate sends whatever startLogin last saved, so it must run after startLogin to send real
 * values. All other callbacks do nothing, and the queries return fixed defaults.
 */
package com.obravan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.GameConstants;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.net.Api;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.StrUtils;

import org.json.JSONObject;

public class AccountProvider implements IAccountProvider
{
	/**
	 * Instance Methods
	 */
	public AccountProvider() {
		_application = null;
		_activity = null;
		_config = null;
	}
	
	@Override
	public void init(GameApplication application, JSONObject config)
	{
		// Runs before any lifecycle callback; here config is the ACCOUNT object that
		// AccountManager read from the game config.
		_application = application;
		_config = config;
	}
	
	/**
	 * Return the current activity.
	 */
	public GameActivity getActivity() {
		return _activity;
	}
	
	/**
	 * Return the game application.
	 */
	public GameApplication getApplication() {
		return _application;
	}
	
	/**
	 * Return the config data.
	 */
	public JSONObject getConfig() {
		return _config;
	}

	/**
	 * Activity created.
	 */
	@Override
	public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
		// The only lifecycle callback that keeps state, so getActivity returns null until an
		// activity has been created.
		_activity = activity;
	}
	
	/**
	 * Activity restart.
	 */
	@Override
	public void onActivityRestart(GameActivity activity) {}
	/**
	 * Activity start.
	 */
	@Override
	public void onActivityStart(GameActivity activity) {}
	/**
	 * Activity resume.
	 */
	@Override
	public void onActivityResume(GameActivity activity) {}
	/**
	 * Application on low memory.
	 */
	@Override
	public void onApplicationLowMemory(GameApplication activity) {}
	/**
	 * Activity on pause.
	 */
	@Override
	public void onActivityPause(GameActivity activity) {}
	/**
	 * Activity on stop.
	 */
	@Override
	public void onActivityStop(GameActivity activity) {}
	/**
	 * Activity on destroy.
	 */
	@Override
	public void onActivityDestroy(GameActivity activity) {}
	/**
	 * Application on terminate.
	 */
	@Override
	public void onApplicationTerminate(GameApplication activity) {}
	/**
	 * Application on confguration changed.
	 */
	@Override
	public void onApplicationConfigurationChanged(GameApplication activity, Configuration newConfig) {}
	/**
	 * Application on trim memory.
	 */
	@Override
	public void onApplicationTrimMemory(GameApplication activity, int level) {}
	/**
	 * Activity configuration changed.
	 */
	@Override
	public void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig) {}
	/**
	 * Application onCreate
	 */
	@Override
	public void onApplicationCreate(GameApplication activity) {}
	/**
	 * Application onAttachBaseContext
	 */
	@Override
	public void onApplicationAttachBaseContext(GameApplication activity, Context base) {}
	/**
	 * Activity onSaveInstanceState
	 */
	@Override
	public void onActivitySaveInstanceState(GameActivity activity, Bundle outState) {}
	/**
	 * Activity onRestoreInstanceState
	 */
	@Override
	public void onActivityRestoreInstanceState(GameActivity activity, Bundle savedInstanceState) {}
    /**
     * Activity onActivityRequestPermissionsResult
     */
	@Override
	public void onActivityRequestPermissionsResult(GameActivity activity, int requestCode, String[] permissions, int[] grantResults) {}
    
	/**
	 * Methods
	 */
	@Override
	public void doValidate(GameActivity activity) {
		Log.d(GameConstants.DEFAULT_LOG_TAG, "Joy Game Account Provider Validate");
        // Uses the caller's activity context rather than the stored _activity, and passes the
        // channel ID and the constant 999 along with the saved credentials.
        Api.validate(activity.getApplicationContext(), new BaseGame.MyApiRequestListener(), mJoyUserName, mJoyMemberId, mJoyPassword, GameActivity.getChannelID(), 999);
	}

	@Override
	public void startLogin(GameActivity activity, String memberId, String userName, String password, int relationType) {
		// A parsed member id below 10000 counts as missing. For example "42" parses to 42, which
		// is below 10000, so the stored account id is used instead.
		int memberIdValue = StrUtils.getInt(memberId);
		if(memberIdValue < 10000 || TextUtils.isEmpty(userName)) {
			AccountInfo accountInfo = BaseUtils.getAccountInfo(activity);
			// With no stored account info, the given memberId and userName are kept even when they
			// failed the check.
			if(accountInfo != null){
				if(memberIdValue < 10000) {
					memberId = accountInfo.getId();
				}
				if(TextUtils.isEmpty(userName)) {
					userName = accountInfo.getName();
				}
			}
		}
		
		// Null becomes an empty string and whitespace is trimmed, so the three fields are never
		// null when doValidate sends them.
		mJoyMemberId = (memberId == null ? "" : memberId.trim());
        mJoyUserName = (userName == null ? "" : userName.trim());
        mJoyPassword = (password == null ? "" : password.trim());

        // The log line includes the member id and user name but leaves out the password.
        Log.d(GameConstants.DEFAULT_LOG_TAG, "Joy Game Account Provider StartLogin => " + relationType + " : " + mJoyMemberId + "," + mJoyUserName);
       
        /** 开始登录验证 **/
        GameActivity.startValidate();
	}
	
	@Override
	public void startGameCenter(GameActivity activity) {
	}

	@Override
	public void callExtendInfoSubmit(GameActivity activity, String roleID, String roleName, String roleLevel, String zoneID, String zoneName, String extendInfo) {
	}

	@Override
	public void reportUserInfo(GameActivity activity, String data) {}
	
	@Override
	public boolean isMoreGamesEnabled() {
		// More games are not offered, and viewMoreGames below does nothing.
		return false;
	}
	
	@Override
	public void viewMoreGames(GameActivity activity) {}
	
	@Override
	public void doGameExit(GameActivity activity, IExitCallback callback) {
		// Guest exit always confirms with true, while AccountManager reports false when it is
		// inactive.
		if(callback != null) {
			callback.onExit(true);
		}
	}
	
	@Override
	public int cleanUp() {
		// Nothing to release, so 0 is returned, the same value AccountManager gives when it is
		// inactive.
		return 0;
	}
	
	@Override
	public void onActivityNewIntent(GameActivity activity, Intent intent) {}
	@Override
	public void onAttachedToWindow(GameActivity activity) {}
	@Override
	public void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {}
	@Override
	public void share(String title, String text, String image, String imageUrl, String url) {}
	/**
	 * No SDK account info exists here, so callers must handle null, just as they must when
	 * AccountManager is inactive.
	 */
	@Override
	public AccountInfo getSDKAccountInfo(){ return null; }
	/**
	 * Returning false leaves back-press handling to the activity.
	 */
	@Override
	public boolean onActivityBackPressed(GameActivity activity) { return false; }
	@Override
	public void checkForUpdate(GameActivity activity) {}
	/**
	 * The real-name auth, protocol and unregister calls all return -1, which matches
	 * AccountManager's inactive result.
	 */
	@Override
	public int checkRealNameAuth(GameActivity activity, String data) { return -1; }
	@Override
	public int startRealNameAuth(GameActivity activity, String data) { return -1; }
	@Override
	public int onUserAgreeProtocol(GameActivity activity, String data) { return -1; }
	@Override
	public int unregisterAccount(GameActivity activity, int gameId, String webSite, String timeStamp, String signMD5) { return -1; }
	
	/**
	 * _application
	 */
	private GameApplication _application;
	
	/**
	 * Current activity.
	 */
	private GameActivity _activity;
	
	/**
	 * _config
	 */
	private JSONObject _config;
	
    /**
     * Start empty so that a doValidate before any startLogin sends empty strings rather than null.
     */
    private String mJoyMemberId = "";
    private String mJoyUserName = "";
    private String mJoyPassword = "";
    
    /** Tag for log **/
    private static final String TAG = "ENJOY_GAME";
}
