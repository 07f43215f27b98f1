/*
 * Keeps the plugin's bookkeeping: a properties file in the app cache directory holds the plugin's
 * MD5, SDK version and version code. get and setProps read and rewrite that file whole, and
 * saveEntry and getEntry build on them. The plugin APK sits on external storage under a versioned
 * directory, or a test directory in debug builds, which is created on demand. Version details are
 * read by parsing that APK archive with the package manager. The class also checks free external
 * space and computes a file's MD5 as lowercase hex.
 */
package com.selnorio.plugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.iqiyi.sdk.platform.GamePlatformConstans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Properties;

public class GamePluginManager {

	private static final String GAME_PLUGIN = "iqiyi_game_sdk_plugin";

	private static final String PLUGIN_PATH = Environment
			.getExternalStorageDirectory() + "/selnorio/.plugin";

	public static final String SDK_PLUGIN_NAME = "com.selnorio.sdk";

	private static final String MD5 = "md5";

	private static final String PLUGIN_FILE_VERSION_CODE = "plugin_file_version_code";

	private static final String SDKVERSION = "sdkVersion";

	/**
	 * SDK剩余空间限制（MB）
	 */
	public static final int FREE_MB = 20;

	/**
	 * Returns true only when external storage is mounted and more than FREE_MB whole megabytes are
	 * free, e.g. 6000 free blocks of 4096 bytes is 24,576,000 bytes, which gives 23 MB, so the
	 * result is true.
	 */
	public static boolean isAvaiableSpace() {
		boolean isAvaiableSpaceFlag = false;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return isAvaiableSpaceFlag;
		}
		String path = Environment.getExternalStorageDirectory().getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Integer division truncates, so 20.9 free megabytes becomes 20 and fails the strict
		// greater-than check.
		long availableSpare = (blocks * blockSize) / (1024 * 1024);
		if (availableSpare > FREE_MB) {
			isAvaiableSpaceFlag = true;
		}
		return isAvaiableSpaceFlag;

	}

	/**
	 * Any failure, including a missing file on first use, is printed and leaves the Properties
	 * empty, so callers always get a non-null object.
	 */
	private static Properties get(Context context) {
		Properties props = new Properties();
		try {
			
			FileInputStream fis = new FileInputStream(new File(
					context.getCacheDir(), GAME_PLUGIN));
			
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}

	/**
	 * Replaces the whole file with the given set, so callers must pass every key they want kept.
	 */
	private static void setProps(Context context, Properties props) {
		try {
			FileOutputStream fos = new FileOutputStream(new File(
					context.getCacheDir(), GAME_PLUGIN));
			props.store(fos, null);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent read-modify-write cycles through this method cannot drop
	 * each other's keys.
	 */
	public static synchronized void saveEntry(Context context, String key,
			String value) {
		Properties prop = get(context);
		prop.setProperty(key, value);
		setProps(context, prop);
	}

	public static String getEntry(Context context, String key) {
		Properties prop = get(context);
		if (prop == null)
			return "";
		// A missing key and an empty value both come back as "".
		if (TextUtils.isEmpty(prop.getProperty(key))) {
			return "";
		}
		return prop.getProperty(key);
	}

	/**
	 * 保存插件文件MD5值
	 * 
	 * @param context
	 * @param md5
	 *            插件文件MD5值
	 * @param sdkVersion
	 */
	public static void savePluginMd5(Context context, String md5,
			String sdkVersion) {
		// An empty hash skips both writes, so the SDK version is stored only together with a real
		// hash.
		if (TextUtils.isEmpty(md5)) {
			return;
		}
		// Each saveEntry call reloads and rewrites the file, so this method performs two full
		// rewrites.
		GamePluginManager.saveEntry(context, MD5, md5);
		GamePluginManager.saveEntry(context, SDKVERSION, sdkVersion);
	}

	/**
	 * 缓存插件文件版本code
	 * 
	 * @param context
	 */
	public static void savePluginVersionCode(Context context, String versioncode) {
		GamePluginManager.saveEntry(context, PLUGIN_FILE_VERSION_CODE,
				versioncode);
	}

	/**
	 * 取得缓存插件版本code
	 * @param context
	 * @return
	 */
	public static String getPluginVersionCode(Context context) {
		String versionCode = GamePluginManager.getEntry(context,
				PLUGIN_FILE_VERSION_CODE);
		if (TextUtils.isEmpty(versionCode)) {
			return "";
		} else {
			return versionCode;
		}
	}

	/**
	 * 获取新的插件文件名版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getPluginFileVersionCode(Context context) {

		// The integer versionCode is returned as a string; "" means the APK is missing or could
		// not be parsed.
		String apkPath = getPluginPath() + "/"
				+ GameConfigs.PLUGIN_FILE_NAME + ".apk";
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				apkPath, PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return "";
		}
		String versionName = String.valueOf(info.versionCode);
		return versionName;
	}

	public static String getPluginFileVersionName(Context context) {

		String apkPath = getPluginPath() + "/"
				+ GameConfigs.PLUGIN_FILE_NAME + ".apk";
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				apkPath, PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return "";
		}
		// String.valueOf turns a null versionName into the text "null", not "".
		String versionName = String.valueOf(info.versionName);
		return versionName;
	}
	
	/**
	 * The debug flag switches to the test directory; the directory is created if absent so callers
	 * can write into it directly.
	 */
	public static String getPluginPath() {
		String path = PLUGIN_PATH + "/9.1.0";
		if (GamePlatformConstans.DEBUG) {
			path = Environment.getExternalStorageDirectory()
					+ "/selnorio/.plugin/test";
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	public static String getPluginMd5(Context context) {
		String md5 = GamePluginManager.getEntry(context, MD5);
		if (TextUtils.isEmpty(md5)) {
			return "";
		}
		return md5;
	}
	
	public static String getPluginSdkVersion(Context context) {
		String sdkVersion = GamePluginManager.getEntry(context, SDKVERSION);
		if (TextUtils.isEmpty(sdkVersion)) {
			return "";
		}
		return sdkVersion;
	}

	/**
	 * 取得指定文件的MD5值
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileMD5(File file) {
		// Returns null for a directory or missing path and for any read or digest error.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			// Reads in 1024-byte chunks so a large APK is never held in memory whole.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] bytes = digest.digest();

		StringBuffer sb = new StringBuffer();
		for (int offset = 0; offset < bytes.length; offset++) {
			// Masking maps Java's signed bytes to 0..255, e.g. byte -1 becomes 255, giving "ff",
			// and byte 10 gives "a", padded to "0a", so the result is always 32 hex characters.
			int i = bytes[offset] & 0xFF;
			String hex = Integer.toHexString(i);
			if (i <= 0xF) {
				hex = "0" + hex;
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
