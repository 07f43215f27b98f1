/*
 * Keeps one process-wide share provider chosen by config and routes activity lifecycle events and
 * share or account-bind requests to it. onApplicationCreate must run first: it loads the class
 * named in the SHARE config section by reflection, and _isActive becomes true only if that
 * provider's own setup succeeds. Until then every other method returns early, void ones doing
 * nothing and int queries returning a fallback value.
 */
package com.obravan.plugins.share;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

/**
 * 分享插件管理器
 */
public class ShareManager {
	private static final String TAG = "ENJOY_GAME";
	
	// 分享Provider
	private ShareProvider _provider = null;

	// 当前插件是否可用
	private boolean _isActive = false;

	// 单例Holder
	private static final ShareManager _instance = new ShareManager();

	/**
	 * 获取分享管理器单例
	 *
	 * @return the instance of ShareManager
	 */
	public static ShareManager getInstance() {
		return _instance;
	}

	/**
	 * 从配置中初始化分享SDK
	 */
	public void onApplicationCreate(final GameApplication context) {
		try {
			// 加载配置信息
			JSONObject cfg = ConfigManager.getConfig(context);
			// Without a SHARE section the manager stays inactive; this is logged as a warning, not
			// an error.
			if (!cfg.has("SHARE")) {
				Log.w(TAG, "No Share Provider Defined.");
				return;
			}

			// 创建分享Provider
			cfg = cfg.getJSONObject("SHARE");
			String providerName = cfg.getString("CLASS");
			// CLASS must name a class that implements ShareProvider and has an accessible
			// no-argument constructor; otherwise the exception lands in the catch below.
			_provider = (ShareProvider) Class.forName(providerName).newInstance();
			_provider.onApplicationCreate(context, cfg);
			Log.d(TAG, "Share Provider Initialized => " + providerName);
			// Set last, so a provider whose onApplicationCreate throws stays in _provider but is
			// never called.
			this._isActive = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Share Config Error => " + e.getMessage());
		}
	}

	public void onActivityCreate(final GameActivity activity, final Bundle savedInstanceState) {
		if (!this._isActive) {
			return;
		}

		this._provider.onActivityCreate(activity, savedInstanceState);
	}

	public void onActivityResume(final GameActivity activity) {
		if (!this._isActive) {
			return;
		}

		this._provider.onActivityResume(activity);
	}

	public void onActivityPause(final GameActivity activity) {
		if (!this._isActive) {
			return;
		}

		this._provider.onActivityPause(activity);
	}

	public void onActivityStop(final GameActivity activity) {
		if (!this._isActive) {
			return;
		}

		_provider.onActivityStop(activity);
	}

	public void onActivityDestroy(final GameActivity activity) {
		if (!this._isActive) {
			return;
		}

		_provider.onActivityDestroy(activity);
	}

	public int launchShare(final GameActivity activity, final String shareWay, final String title,
			final String content, final String picUrl) {
		if (!this._isActive) {
			// -1 signals that no provider is active; isUserBindEnabled and launchUserBind return
			// the same value in that case.
			return -1;
		}

		return this._provider.launchShare(activity, shareWay, title, content, picUrl);
	}

	public int isUserBindEnabled(final GameActivity activity, final String platform) {
		if (!this._isActive) {
			return -1;
		}

		return this._provider.isUserBindEnabled(activity, platform);
	}

	public int launchUserBind(final GameActivity activity, final String platform,
			final String action) {
		if (!this._isActive) {
			return -1;
		}

		return this._provider.launchUserBind(activity, platform, action);
	}

	public boolean isEnabled() {
		Log.d(ShareManager.TAG, "Share Provider Enabled => " + this._isActive);

		return this._isActive;
	}

	public void onActivityConfigurationChanged(final GameActivity activity,
			final Configuration newConfig) {
		if (!this._isActive) {
			return;
		}

		this._provider.onActivityConfigurationChanged(activity, newConfig);
	}

	public void onActivityResult(final GameActivity activity, int requestCode, int resultCode,
			Intent data) {
		if (!this._isActive) {
			return;
		}

		this._provider.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onNewIntent(final GameActivity activity, Intent intent) {
		if (!this._isActive) {
			return;
		}

		// Forwards to the provider's onActivityNewIntent, whose name differs from this method's.
		this._provider.onActivityNewIntent(activity, intent);
	}

	/**
	 * 获取分享应用安装标志
	 * 
	 * @param activity
	 *            GameActivity
	 * @param platform
	 *            分享平台
	 * @return 应用安装标志
	 */
	public int getInstallParams(final GameActivity activity, final String platform) {
		if (!this._isActive) {
			// Unlike the other int queries, this one falls back to 0 rather than -1 when no
			// provider is active.
			return 0;
		}

		return this._provider.getInstallParams(activity, platform);
	}
}
