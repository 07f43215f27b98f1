/*
 * Keeps the stored state for cloud ID fetching in one preferences file: the last server-issued ID,
 * the time of the last successful fetch and the fetch interval. All reads and writes go through
 * one ISharedPreference helper. It starts as SharedPreferenceImpl and can be replaced by
 * setPreferenceHelper. The V1 accessors take any file name and key from the caller.
 */
package org.velreren.video.v2.util;

import android.content.Context;

import org.velreren.video.v2.sp.ISharedPreference;
import org.velreren.video.v2.sp.SharedPreferenceImpl;

/**
 * 统一管理由 IQID 使用到的 SharedReference
 */
public class PrefUtil {
	/**
	 * All three keys below live in this one file.
	 */
	private static final String SP_NAME = "iqid_v2";
	
	/** 获取/保存云端IQID返回的数据时的key值 */
	private static final String KEY_CLOUD_IQID = "cloud_iqid";

	/** 记录上一次从服务端获取最新IQID成功时间的key值 */
	private static final String KEY_LAST_FETCH_TIME = "last_fetch_time";

	/** 获取/保存间隔获取IQID的间隔的key值, 默认是 6 */
	private static final String KEY_FETCH_INTERVAL = "fetch_iqid_interval";
	
	/** 默认冗余的间隔时间 */
	private static final int DEAULT_INTERVAL = 6;

	private static ISharedPreference prefHelper;

	static {
		prefHelper = new SharedPreferenceImpl();
	}

	/**
	 * 如果有提供外部操作 SharedReferance 的帮助类， 则需要调用这个函数来注入到 IQID
	 */
	public static void setPreferenceHelper(ISharedPreference iPrefHelper) {
		// A null helper is ignored, so the current helper stays in place.
		if (iPrefHelper != null)
			prefHelper = iPrefHelper;
	}

	public static String getV1SpValue(Context context, String spName, String key) {
		// A missing key yields an empty string, not null.
		return prefHelper.getString(context, spName, key, "");
	}

	public static void putV1SpValue(Context context, String spName, String key, String value) {
		prefHelper.putString(context, spName, key, value);
	}

	/**
	 * 获取 IQID 在 SharedReference 中的保存的key和value, 即上一次 IQID 服务端生成的IQID
	 */
	public static String getCloudIQID(Context context) {
		return prefHelper.getString(context, SP_NAME, KEY_CLOUD_IQID, "");
	}

	/**
	 * 保存 IQID 服务端生成的IQID
	 */
	public static void saveCloudIQID(Context context, String iqidStr) {
		prefHelper.putString(context, SP_NAME, KEY_CLOUD_IQID, iqidStr);
	}

	/**
	 * 获取上一次成功获取到 IQID 时的系统时间
	 */
	public static long getLastFetchTime(Context context) {
		// -1 means no successful fetch time has been saved yet.
		return prefHelper.getLong(context, SP_NAME, KEY_LAST_FETCH_TIME, -1L);
	}

	/**
	 * 保存上一次成功获取到 IQID 时的系统时间
	 */
	public static void saveLastFetchTime(Context context, long time) {
		prefHelper.putLong(context, SP_NAME, KEY_LAST_FETCH_TIME, time);
	}

	/**
	 * 获取间隔获取IQID的间隔时间
	 */
	public static int getFetchTimeInterval(Context context) {
		// Falls back to DEAULT_INTERVAL, 6, when nothing was saved; with SharedPreferenceImpl a
		// value stored as a string such as "12" is parsed to 12.
		return prefHelper.getInt(context, SP_NAME, KEY_FETCH_INTERVAL, DEAULT_INTERVAL);
	}

	/**
	 * 保存间隔获取IQID
	 */
	public static void saveFetchTimeInterval(Context context, int hours) {
		prefHelper.putInt(context, SP_NAME, KEY_FETCH_INTERVAL, hours);
	}
}
