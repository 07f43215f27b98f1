package com.obravan.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.obravan.GameConstants;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.IExitCallback;
import com.obravan.config.ConfigManager;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONObject;

/**
 * Account Manager class
 */
public class AccountManager
{	
	/**
	 * Constructor
	 */
	public AccountManager()
	{
		// Fields start inactive; only onApplicationAttachBaseContext can switch the manager on.
		_application = null;
		_isActive = false;
		_isGuestMode = false;
	}
	
	/**
	 * Instance Methods
	 */
	public static AccountManager getInstance() {
		// The single instance is created eagerly when the class loads, so this never returns null.
		return  _instance;
	}
	
	/**
	 * Called when the application is being created. 
	 */
	public void onApplicationAttachBaseContext(GameApplication context, Context base)
	{
		// Stored before any config check, so getApplication works even when no ACCOUNT section
		// exists.
		_application = context;
		
		// Active Account
		try {
			JSONObject config = ConfigManager.getConfig(context);
			// Without an ACCOUNT section the manager stays inactive and every delegate call below
			// becomes a no-op.
			if(config.has("ACCOUNT") == false) {
				return;
			}
			
			JSONObject account = config.getJSONObject("ACCOUNT");

			if(account.has("CONFIG")) {
				// A missing CONFIG object or GUEST_MODE key leaves guest mode false.
				_isGuestMode = account.getJSONObject("CONFIG").optBoolean("GUEST_MODE", false);
			}
			
			Log.d(GameConstants.DEFAULT_LOG_TAG, "GUEST_MODE => " + _isGuestMode);
			
			// The built-in provider is chosen when the config asks for guest mode, or when the
			// utilities report guest mode outside review mode; otherwise CLASS must name a
			// provider.
			if(_isGuestMode == true || (BaseUtils.isReviewMode(context) == false && BaseUtils.isGuestMode(context) == true)) {
				_account = new AccountProvider();
			}
			else {
				// CLASS must name a class with a public no-argument constructor that implements
				// IAccountProvider, or an exception ends the process below.
				_account = (IAccountProvider) Class.forName(account.getString("CLASS")).newInstance();
			}	
			
			// init runs before the attach callback so the provider already holds its config when
			// lifecycle calls begin.
			_account.init(context, account);
			_account.onApplicationAttachBaseContext(context, base);
			
			// Set last, so a provider that fails to build or initialise never receives later
			// calls.
			_isActive = true;
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e(GameConstants.DEFAULT_LOG_TAG, "Account Config Error => " + e.getMessage());
			
			// Any config or provider error terminates the process instead of running without
			// accounts.
			System.exit(0);
		}		
	}
	
	/**
	 * Called when the application is being created. 
	 */
	public void onApplicationCreate(GameApplication context)
	{
		// Each lifecycle forward below is skipped until a provider has been set up successfully.
		if(_isActive == false) return;
		_account.onApplicationCreate(context);
	}
	
	/**
     * Called when the application is being terminated. 
     */
    public void onApplicationTerminate(GameApplication context)
    {
    	if(_isActive == false) return;
    	_account.onApplicationTerminate(context);
    }
    
    /**
     * Called when the application is being lowMemory. 
     */
    public void onApplicationLowMemory(GameApplication context)
    {
    	if(_isActive == false) return;
    	_account.onApplicationLowMemory(context);
    }
    
    /**
     * Called when the application is being trim memory. 
     */
    public void onApplicationTrimMemory(GameApplication context, int level)
    {
    	if(_isActive == false) return;
    	_account.onApplicationTrimMemory(context, level);
    }
    
    /**
     * Called when the application is being config changed. 
     */
    public void onApplicationConfigurationChanged(GameApplication context, Configuration newConfig)
    {
    	if(_isActive == false) return;
    	_account.onApplicationConfigurationChanged(context, newConfig);
    }
    
    /**
     * Called when the activity is being created. 
     */
    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState)
    {
    	if(_isActive == false) return;
    	_account.onActivityCreate(activity, savedInstanceState);
    }
    
    /**
     * Called when the activity is being started. 
     */
    public void onActivityStart(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityStart(activity);
    }
    
    /**
     * Called when the activity is being stopped. 
     */
    public void onActivityStop(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityStop(activity);
    }
    
    /**
     * Called when the activity is being restarted. 
     */
    public void onActivityRestart(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityRestart(activity);
    }

    /**
     * Called when the activity is being resumed. 
     */
    public void onActivityResume(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityResume(activity);
    }
    
    /**
     * Called when the activity is being paused. 
     */
    public void onActivityPause(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityPause(activity);
    }

    /**
     * Called when the activity is being destroyed. 
     */
    public void onActivityDestroy(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onActivityDestroy(activity);
    }
    
    /**
     * Called when the activity is being get result. 
     */
    public void onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data)
    {
    	if(_isActive == false) return;
    	_account.onActivityResult(activity, requestCode, resultCode, data);
    }
    
    /**
     * Called when the activity is being configuration changed. 
     */
    public void onActivityConfigurationChanged(GameActivity activity, Configuration newConfig)
    {
    	if(_isActive == false) return;
    	_account.onActivityConfigurationChanged(activity, newConfig);
    }
    
    /**
     * Called when the activity is being saving state. 
     */
    public void onActivitySaveInstanceState(GameActivity activity, Bundle outState)
    {
    	if(_isActive == false) return;
    	_account.onActivitySaveInstanceState(activity, outState);
    }
    
    /**
     * Called when the activity is being restore state. 
     */
    public void onActivityRestoreInstanceState(GameActivity activity, Bundle savedInstanceState)
    {
    	if(_isActive == false) return;
    	_account.onActivityRestoreInstanceState(activity, savedInstanceState);
    }
    
    /**
     * Called when the activity is being request permission result.
     */
    public void onActivityRequestPermissionsResult(GameActivity activity, int requestCode, String[] permissions, int[] grantResults)
    {
        if(_isActive == false) return;
        _account.onActivityRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
    
    /**
     * GetApplication
     */
    public GameApplication getApplication() {
    	return _application;
    }
	
    /**
     * validate account with game server
     */
    public void validate(GameActivity activity) 
    {
    	if(_isActive == false) return;
    	_account.doValidate(activity);
    }

    /**
     * login account with game save server
     */
    public void startLogin(GameActivity activity, String memberId, String userName, String password, int relationType) 
    {
    	if(_isActive == false) return;
    	// Logs the calling thread because the provider's login may be invoked from a non-UI
    	// thread.
    	Log.d(GameConstants.DEFAULT_LOG_TAG, "StartLogin Running on Main Thread = " + (Looper.myLooper() == Looper.getMainLooper()));
    	_account.startLogin(activity, memberId, userName, password, relationType);
    }

    /**
     * Open game center
     */
    public void startGameCenter(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.startGameCenter(activity);
    }
    
    /**
     * Call extend info submit
     */
    public void callExtendInfoSubmit(GameActivity activity, String roleID, String roleName, String roleLevel, String zoneID, String zoneName, String extendInfo)
    {
    	if(_isActive == false) return;
    	_account.callExtendInfoSubmit(activity, roleID, roleName, roleLevel, zoneID, zoneName, extendInfo);
    }
    
    /**
     * Report user info 
     */
    public void reportUserInfo(GameActivity activity, String extendInfo)
    {
    	if(_isActive == false) return;
    	_account.reportUserInfo(activity, extendInfo);
    }
    
    /**
     * Is more games enabled
     */
    public boolean isMoreGamesEnabled()
    {
    	if(_isActive == false) return false;
    	return _account.isMoreGamesEnabled();
    }
    
    /**
     * View more games
     */
    public void viewMoreGames(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.viewMoreGames(activity);
    }
    
    /**
     * Do game exit
     */
    public void doGameExit(GameActivity activity, IExitCallback callback)
    {
    	// An inactive manager still answers the callback, with false, so the caller is never left
    	// waiting.
    	if(_isActive == false) {
    		if(callback != null) {
    			callback.onExit(false);
    		}
    		return;
    	}
    	_account.doGameExit(activity, callback);
    }
    
    /**
     * CleanUp
     */
    public int cleanUp()
    {
    	// Returns 0 when inactive, the same value the built-in provider returns.
    	if(_isActive == false) return 0;
    	return _account.cleanUp();
    }
    
    /**
     * On new Intent
     */
    public void onNewIntent(GameActivity activity, Intent intent)
    {
    	if(_isActive == false) return;
    	_account.onActivityNewIntent(activity, intent);
    }
    
    /**
     * On Attached to window.
     */
    public void onAttachedToWindow(GameActivity activity)
    {
    	if(_isActive == false) return;
    	_account.onAttachedToWindow(activity);
    }
    
    /**
     * Share functions
     */
    public void share(String title, String text, String image, String imageUrl, String url)
    {
    	if(_isActive == false) return;
    	_account.share(title, text, image, imageUrl, url);
    }
    
    /**
     * Return Account Provider Info.
     */
    public AccountInfo getSDKAccountInfo()
    {
    	// Returns null when inactive, so callers must handle a missing account.
    	if(_isActive == false) {
    		return null;
    	}
    	return _account.getSDKAccountInfo();
    }

	/**
	 * is GuestMode
	 */
	public boolean isGuestMode() {
		return _isGuestMode;
	}

	/**
	 * on Activity BackPressed
	 */
	public boolean onActivityBackPressed(GameActivity activity) {
		if(_isActive == false) {
			return false;
		}
		return _account.onActivityBackPressed(activity);
	}

    /**
     * checkForUpdate
     */
    public void checkForUpdate(GameActivity activity) {
    	if(_isActive == false) return;
    	_account.checkForUpdate(activity);
	}

	/**
	 * The real-name, protocol and unregister calls all return -1 when inactive.
	 */
	public int checkRealNameAuth(GameActivity activity, String data) {
		if(_isActive == false) return -1;
		return _account.checkRealNameAuth(activity, data);
	}

	public int startRealNameAuth(GameActivity activity, String data) {
		if(_isActive == false) return -1;
		return _account.startRealNameAuth(activity, data);
	}

	public int onUserAgreeProtocol(GameActivity activity, String data) {
		if(_isActive == false) return -1;
		return _account.onUserAgreeProtocol(activity, data);
	}

	public int unregisterAccount(GameActivity activity, int gameId, String webSite, String timeStamp, String signMD5) {
		if(_isActive == false) return -1;
		return _account.unregisterAccount(activity, gameId, webSite, timeStamp, signMD5);
	}
    
    /**
     * _Instance
     */
    private static final AccountManager _instance = new AccountManager();
	
    /**
     * _account
     */
    private IAccountProvider _account;
    
    /**
	 * _application
	 */
	private GameApplication _application;
	
	/**
	 * _isActive
	 */
	private boolean _isActive;

	/**
	 * _guestMode
	 */
	private boolean _isGuestMode;

}
