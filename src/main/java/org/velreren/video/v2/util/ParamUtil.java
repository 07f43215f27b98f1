/*
 * Supplies identifiers and request parameters, preferring values from an optional provider and
 * otherwise using built-in sources. The common parameter map takes the provider's entries first,
 * then fixed keys that overwrite any provider entries with the same names.
 */
package org.velreren.video.v2.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.velreren.video.DeviceId;
import org.velreren.video.util.ApkUtil;
import org.velreren.video.util.DeviceUtil;
import org.velreren.video.util.udid.OpenUDID_manager;
import org.velreren.video.v2.IParamProvider;

public class ParamUtil {
	/**
	 * Shared by all callers; while null, each getter goes straight to its fallback.
	 */
	private static IParamProvider sParamHelper;

	/**
	 * <p>
	 * 用于设置业务侧参数提供者。 此函数应该在使用 IQID 之前使用
	 * </p>
	 */
	public static void setParamProvider(IParamProvider paramHelper) {
		sParamHelper = paramHelper;
	}

	/**
	 * 获取用于 iqid 服务器端加密的key
	 * 
	 * @see {@link IParamProvider#getChannelKey()}
	 */
	public static String getChannelKey() {
		if (sParamHelper != null) {
			String key = sParamHelper.getChannelKey();
			// A null or empty key from the provider counts as absent.
			if (!TextUtils.isEmpty(key)) {
				return key;
			}
		}
		return "YOUR_CHANNEL_KEY";
	}

	/**
	 * 获取当前应用的 OPEN_UDID
	 * 
	 * @see {@link IParamProvider}
	 */
	public static String getOpenUdid(Context context) {
		if (sParamHelper != null) {
			String openUdid = sParamHelper.getOpenUdid(context);
			if (!TextUtils.isEmpty(openUdid)) {
				return openUdid;
			}
		}
		
		String result ;
		// sync initializes the manager before the read when no earlier call has done so.
		if(OpenUDID_manager.isInitialized()){
			result = OpenUDID_manager.getOpenUDID();
		}else{
			OpenUDID_manager.sync(context);
			result = OpenUDID_manager.getOpenUDID();
		}
		
		return TextUtils.isEmpty(result) ? DeviceUtil.getAndroidId(context) : result;
	}

	/**
	 * 获取iqid计算所需要的通用参数
	 * <p>
	 * 如果用户有提供需要参与计算的参数, 则返回的值包含有用户设置的参数值，否则只包含了默认通用参数
	 * </p>
	 * 
	 */
	public static Map<String, String> getCommonParams(Context context) {
		// LinkedHashMap keeps insertion order, so provider keys come first and the fixed keys
		// follow in iteration.
		final Map<String, String> params = new LinkedHashMap<String, String>();
		if (sParamHelper != null) {
			Map<String, String> _params = sParamHelper.getCommonParams(context);
			if (_params != null && !_params.isEmpty()) {
				params.putAll(_params);
			}
		}

		params.put("app_key", getChannelKey());
		params.put("app_v", ApkUtil.getApkVersion(context));
		params.put("sdk_v", DeviceId.getSdkVersion());
		params.put("dev_os", android.os.Build.VERSION.RELEASE);
		// Uri.encode percent-escapes characters such as spaces, so "Pixel 7" becomes "Pixel%207".
		params.put("dev_ua", Uri.encode(android.os.Build.MODEL));

		return params;
	}
}
