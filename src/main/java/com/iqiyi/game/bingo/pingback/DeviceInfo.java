/*
 * Static helpers that read device, locale, network, package and channel values from Android system
 * services, Build, Locale, app assets and SharedPreferences, returning them as strings or a flag.
 * The methods are independent of each other. The only cached state is the OS version, and
 * readChannelId also updates a stored channel list.
 */
package com.iqiyi.game.bingo.pingback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class DeviceInfo {

	private static String mOSVersionInfo = "";

	/** 返回系统版本号 */
	public static String getOSVersion() {
		// Caches the release string after the first non-empty read; an empty value is read again
		// on the next call.
		if (!TextUtils.isEmpty(mOSVersionInfo)) {
			return mOSVersionInfo;
		}

		mOSVersionInfo = android.os.Build.VERSION.RELEASE;
		return mOSVersionInfo;
	}

	public static String getOS() {
		return "AM";
	}

	/** 返回设备的型号，如MOT-XT800 */
	public static String getDevice() {
		return android.os.Build.MODEL;
	}

	/** 返回设置设备的分辨率，如800x600 */
	public static String getResolution(Context act) {
		Display display = ((WindowManager) act.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 替代方法getWindowManager().getDefaultDisplay()
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// Height comes first: a display 1920 tall and 1080 wide gives "1920x1080".
		return dm.heightPixels + "x" + dm.widthPixels;
	}

	/** 返回当前运营商的网络 */
	public static String getCarrier(Context act) {
		TelephonyManager telManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getNetworkOperatorName();
	}

	public static String getLocale() {
		Locale locale = Locale.getDefault();

		// Joins language and country with an underscore, so zh and CN give "zh_CN"; an empty
		// country leaves a trailing underscore.
		return locale.getLanguage() + "_" + locale.getCountry();
	}

	public static String getLanguage() {
		Locale locale = Locale.getDefault();

		return locale.getLanguage();
	}

	public static String getCountry() {
		Locale locale = Locale.getDefault();

		return locale.getCountry();
	}

	/**
	 * 返回app的版本
	 */
	public static String getAppVersion(Context act) {
		// Returned when the package lookup throws NameNotFoundException.
		String version = "1.0";
		try {
			PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e){
		}
		return version;
	}

	public static String getMacAddress(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();

		String address = info.getMacAddress();
		if (address != null) {
			// Colons are removed, so six colon-separated pairs become twelve characters; a null
			// address yields an empty string.
			return address.replace(":", "");
		}
		return "";
	}

	public static String getCharset() {
		return System.getProperty("file.encoding");
	}

	public static String getPhone(Activity act) {
		TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
		String phone = tm.getLine1Number();
		// Strips a leading +86 only when the number is longer than three characters; a null number
		// is returned as null.
		if (phone != null && !phone.equals("") && phone.length() > 3) {
			String code = phone.substring(0, 3);
			if (code.equals("+86")) { // 对+86去除
				phone = phone.substring(3);
			}
		}
		return phone;
	}

	/**
	 * 获取手机的唯一串号(IMEI)有的是MEID
	 */
	public static String getPhoneImei(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取手机的唯一串号(SIM:IMSI)
	 */
	public static String getSIMImsi(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}

	/**
	 *  找不到SIM卡，MNC不能获取，但不一定不是移动设备，函数返回false
	 */
	public static boolean isInstallSim(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telephonyManager.getSimState();
		// Only state value 1 gives false; every other state counts as a SIM being present.
		if (simState == 1) {
			return false;
		}
		return true;
	}
    /**
     * 获取渠道信息
     * */
    public static String readChannelId(Context mContext) {
        try {
            InputStream in = mContext.getAssets().open("zConfig/pps_packetid.properties");
            Properties property = new Properties();
            property.load(in);
            // Falls back to pps_test when the asset has no qudaoId key.
            String channelId = property.getProperty("qudaoId", "pps_test");
            // 是否升级 ，如果升级了渠道号需要处理
            in.close();
            SharedPreferences shared = mContext.getSharedPreferences("channel", Context.MODE_PRIVATE);

            String channeId = shared.getString("channel_id", null);//cid
            // The stored value is a comma list whose first item is the newest asset channel. With
            // asset channel A, stored "B,C" becomes "A,B,C" and is saved and returned, and stored
            // "A,B" is returned as is. When nothing is stored, "A" is saved and returned.
            if (!TextUtils.isEmpty(channeId)) {
                String[] property_cha = channeId.split(",");
                if (!TextUtils.equals(channelId, property_cha[0])) {
                    channelId = channelId + "," + channeId;
                    SharedPreferences.Editor edit = shared.edit();
                    edit.putString("channel_id", channelId).commit();

                } else {
                    channelId = channeId;
                }
            } else {
                SharedPreferences.Editor edit = shared.edit();
                edit.putString("channel_id", channelId).commit();
            }

            return channelId;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the asset cannot be opened or read.
        return "";
    }
    //CPU架构
    public static String getCpuType(){
        String cpuType = Build.CPU_ABI;
        // Null is mapped to an empty string, so callers never receive null.
        if (cpuType == null){
            cpuType = "";
        }
        return cpuType;
    }
}
