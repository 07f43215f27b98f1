package com.obravan.updater;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Upgrade config information
 *
 */
public class LocalUpgradeInfo {

	/**
	 * The fields are persisted in the "upgrade_info" preferences. saveUpgradeInfo and
	 * loadLatestUpgradeInfo use the same keys, so they must be changed together.
	 */
	private static final String TAG = "ENJOY_GAME";
	
	// Version code
	private int versionCode = 0;

	// New version file path
	private String fileName = null;

	// New version file md5 code
	private String md5 = null;

	// Update description
	private String desc = null;

	// Is user ignored this version
	private boolean isIngored = false;
	
	public LocalUpgradeInfo() {
		
		super();
	}
	
	/**
	 * All fiedls constructor
	 *  
	 * @param versionCode
	 * @param fileName
	 * @param md5
	 * @param desc
	 * @param isIngored
	 */
	public LocalUpgradeInfo(int versionCode, String fileName, String md5,
			String desc, boolean isIngored) {

		super();
		this.versionCode = versionCode;
		this.fileName = fileName;
		this.md5 = md5;
		this.desc = desc;
		this.isIngored = isIngored;
	}

	
	public boolean isIngored() {
		return isIngored;
	}

	public void setIngored(boolean isIngored) {
		this.isIngored = isIngored;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	@Override
	public String toString() {

		String ret = "VersionCode = " + versionCode + " / FileName = "
				+ fileName + " / MD5 = " + md5 + " / ignored = " + isIngored;
		return ret;
	}
	
	/**
	 * Check if all fields are avaliable
	 * @return true / false
	 */
	private boolean isValid() {
		
		// A cleared record (version 0, empty strings) always fails this check.
		boolean ret = true;
		
		// Version code must greater than zero
		ret = ret && versionCode > 0;
		
		// Filename must not null
		ret = ret && !TextUtils.isEmpty(fileName);
		
		// MD5 code must not null
		ret = ret && !TextUtils.isEmpty(md5);
		
		
		return ret;
	}

	/**
	 * Check Local Upgrade Info can patched
	 * @param currConfig
	 * @return
	 */
	public boolean isReady(UpdateInfo currConfig) {
		
		// currConfig must be non-null, because it is dereferenced below.
		if ( !isValid()) {
			
			Log.d(TAG, "Local Update Info is invalid.");
			return false;
		}
		
		// lastest version updated
		if (getVersionCode() != currConfig.getLatestVersionCode()) {
			
			Log.d(TAG, "Local Update Version is out of date");
			return false;
		}
		
		File localPatch = new File(getFileName());
		if ( !localPatch.exists()) {
			
			Log.d(TAG, "Local Update File is not Found");
			return false;
		}
		
		// The length must equal getFullpackSize() exactly.
		long fileSize = localPatch.length();
		Log.d(TAG, "Check for Local Update Package...");
		
		// Validation file size
		boolean sizeValid = fileSize == currConfig.getFullpackSize();
		
		// Validation file MD5 
		boolean md5Valid = getMd5().equalsIgnoreCase(currConfig.getFullpackMd5());
		
		Log.d(TAG, "File Size Validation : "+sizeValid+" => "+fileSize+" / "+currConfig.getFullpackSize());
		Log.d(TAG, "File MD5  Validation : "+md5Valid+" => "+getMd5()+" / "+currConfig.getFullpackMd5());
		
		// Check local Update pack
		boolean ret = sizeValid && md5Valid;
		
		if ( !ret) {
			
			Log.d(TAG, "File Validation Fail");
			return false;
		}
		
		Log.d(TAG, "Local Patch is Ready for service");
		
		return ret;
	}
	
	/**
	 * Clear upgrade info
	 * @param ctx
	 */
	public static void clearUpgradeInfo(Context ctx) {
		
		// Clearing writes version 0 and empty strings instead of removing the keys. It leaves
		// "patch_failed_version" untouched.
		LocalUpgradeInfo info = new LocalUpgradeInfo(0, "", "", "", false);
		saveUpgradeInfo(ctx, info);
	}
	
	/**
	 * Save Upgrade Info into storage
	 * @param ctx
	 * @param info
	 */
	public static void saveUpgradeInfo(Context ctx, LocalUpgradeInfo info) {

		try {

			SharedPreferences pref = ctx.getSharedPreferences(
					"upgrade_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("version_code", info.getVersionCode());
			editor.putString("file_name", info.getFileName());
			editor.putString("file_md5", info.getMd5());
			editor.putString("desc", info.getDesc());
			editor.putBoolean("ignored", info.isIngored());
			editor.apply();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Get Latest upgrade info
	 * @param ctx
	 * @return UpgradeInfo object
	 */
	public static LocalUpgradeInfo loadLatestUpgradeInfo(Context ctx) {

		try {

			// Missing keys fall back to 0, null and false. A never-saved store therefore loads an
			// invalid info, not null; null comes only from an exception.
			LocalUpgradeInfo upgradInfo = new LocalUpgradeInfo();
			SharedPreferences pref = ctx.getSharedPreferences(
					"upgrade_info", Context.MODE_PRIVATE);
			upgradInfo.setVersionCode(pref.getInt("version_code", 0));
			upgradInfo.setFileName(pref.getString("file_name", null));
			upgradInfo.setMd5(pref.getString("file_md5", null));
			upgradInfo.setDesc(pref.getString("desc", null));
			upgradInfo.setIngored(pref.getBoolean("ignored", false));

			Log.d(TAG, "Local Upgrade Info : " + upgradInfo.toString());
			return upgradInfo;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Check patch is failed
	 * @param ctx
	 * @return true / false
	 */
	public static boolean isPatchFailed(Context ctx, int versionCode) {

		try {

			SharedPreferences pref = ctx.getSharedPreferences(
					"upgrade_info", Context.MODE_PRIVATE);
			// With nothing saved this is 0, so isPatchFailed(ctx, 0) returns true.
			int failedVersion = pref.getInt("patch_failed_version", 0);
			
			return failedVersion == versionCode;

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Load Download Info Error : "+e.getMessage());
		}
		return false;
	}
	
	/**
	 * Save Patch failed version
	 * @param ctx
	 */
	public static void savePatchFailedVersion(Context ctx, int version) {

		try {

			SharedPreferences pref = ctx.getSharedPreferences(
					"upgrade_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// Only one failed version is kept, and saving another one replaces it.
			editor.putInt("patch_failed_version", version);
			editor.apply();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
