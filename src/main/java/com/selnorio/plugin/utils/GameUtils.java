/*
 * Static helpers for device details, the channel id and a few flags kept in SharedPreferences.
 * Each flag uses its own preferences file, named after its key, and every write is committed
 * synchronously.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GameUtils {

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	@SuppressWarnings("static-access")
	public static String getSourceId(Context context) {
		try {
			InputStream in = context.getAssets().open(
					"zConfig/pps_packetid.properties");
			Properties pro = new Properties();
			pro.load(in);
			String packetId = pro.getProperty("qudaoId", "pps_test");
			in.close();
			SharedPreferences mPrefs = context
					.getSharedPreferences(
							"channel",
							context.MODE_PRIVATE);
			String channelId = mPrefs.getString(
					"channel_id", null);
			if (!TextUtils.isEmpty(channelId)) {
				// Only the first entry is compared, so an id found later in the list is still
				// prepended again.
				String[] channelIdArr = channelId.split(",");
				String channelIdTemp = channelIdArr[0];
				if (!TextUtils.equals(packetId, channelIdTemp)) {
					channelId = packetId + "," + channelId;
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("channel_id",
							channelId);
					editor.commit();
				}
			} else {
				channelId = packetId;
				SharedPreferences.Editor editor2 = mPrefs.edit();
				editor2.putString("channel_id", channelId);
				editor2.commit();
			}
			return channelId;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * 是否第一次调用PlatformSdk接口
	 * @param context
	 * @return
	 */
	public static boolean isFirstLaunchApp(Context context) {
		SharedPreferences cache = context.getSharedPreferences(
				GameConstants.KEY_FIRST_LAUNCH_APP, Context.MODE_PRIVATE);
		// Defaults to true until setNotFirstLaunchApp stores false.
		return cache.getBoolean(GameConstants.KEY_FIRST_LAUNCH_APP, true);
	}

	/**
	 * 标记已不是第一次调用PlatformSdk接口
	 * @param context
	 */
	public static void setNotFirstLaunchApp(Context context) {
		context.getSharedPreferences(GameConstants.KEY_FIRST_LAUNCH_APP,
				Context.MODE_PRIVATE).edit()
				.putBoolean(GameConstants.KEY_FIRST_LAUNCH_APP, false).commit();
	}
	
	/**
	 * 个性化图片资源获取完成
	 * @param context
	 */
	public static void setPersonalityImageResourceFinish(Context context) {
		context.getSharedPreferences(
				GameConstants.KEY_GET_IMG_RESOURCE_FINISH, Context.MODE_PRIVATE)
				.edit().putBoolean(GameConstants.KEY_GET_IMG_RESOURCE_FINISH, true)
				.commit();
	}

	public static boolean getPersonalityImageResourceFinish(Context context) {
		SharedPreferences cache = context.getSharedPreferences(
				GameConstants.KEY_GET_IMG_RESOURCE_FINISH, Context.MODE_PRIVATE);
		// Defaults to false until setPersonalityImageResourceFinish stores true.
		return cache.getBoolean(
				GameConstants.KEY_GET_IMG_RESOURCE_FINISH, false);
	}
	
	/**
	 * 缓存CP版本号
	 * @param context
	 * @param versionCode
	 */
	public static void setCPVersionCode(Context context, int versionCode) {
		context.getSharedPreferences(
				GameConstants.KEY_CP_VERSION_CODE, Context.MODE_PRIVATE)
				.edit().putInt(GameConstants.KEY_CP_VERSION_CODE, versionCode)
				.commit();
	}

	public static int getCPVersionCode(Context context) {
		SharedPreferences cache = context.getSharedPreferences(
				GameConstants.KEY_CP_VERSION_CODE, Context.MODE_PRIVATE);
		// -1 means no version code has been stored yet.
		return cache.getInt(
				GameConstants.KEY_CP_VERSION_CODE, -1);
	}
}
