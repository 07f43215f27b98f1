/*
 * Fetches an APK to a private cache folder and installs it, reporting each stage to an optional
 * listener by the EVENT_ codes. downloadAndInstallApp validates its arguments and builds the
 * target path with getLocalFilePath. It then asks checkLocalFile whether a copy already on disk
 * matches md5Code; if so, it installs that copy at once. Otherwise it queues a task on App.execute
 * that downloads, checks the file and its MD5, and installs it. The int it returns reflects only
 * the synchronous part, so later failures reach the caller solely through the listener.
 */
package com.obravan.updater;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.ISimpleEventListener;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.sdk.common.utils.ApkUtils;
import com.obravan.sdk.common.utils.DigestUtils;

import java.io.File;

/**
 * Downloads and installs Apk files in the background
 * 
 */
public class DownloadHelper {

	private static final String TAG = "ENJOY_GAME";
	
	// Event handler: Download Start
	public static final int EVENT_DOWNLOAD_START = 1;
	// Event handler: Downloading
	public static final int EVENT_DOWNLOAD_PROGRESS = 2;
	// Event handler: Download Finished
	public static final int EVENT_DOWNLOAD_SUCCESS = 3;
	// Event handler: Install Apk
	public static final int EVENT_INSTALL_START = 4;
	// Event handler: Error Codes
	public static final int EVENT_DOWNLOAD_ERROR = -1;
	/**
	 * Negative codes mark failures; the same constants serve both as return values and as listener
	 * event ids.
	 */
	public static final int EVENT_DOWNLOAD_VERIFY_FAIL = -2;
	public static final int EVENT_INSTALL_ERROR = -3;

	/**
	 * Download and Install Apk file
	 * @param gameAct
	 * @param url
	 * @param fileName
	 * @param md5Code 
	 * @param eventListener
	 * @return errorCode
	 */
	public static int downloadAndInstallApp(final GameActivity gameAct,
			final String url, final String fileName, final String md5Code,
			final ISimpleEventListener eventListener) {

		// A null activity or an empty url or fileName fails right away, and no listener event is
		// sent.
		if (gameAct == null || TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(fileName)) {
			return EVENT_DOWNLOAD_ERROR;
		}

		// local file path
		final String localFilePath = getLocalFilePath(gameAct, fileName);
		if (TextUtils.isEmpty(localFilePath)) {
			// A cache folder that cannot be found or created is reported with the verify-fail
			// code, not the download-error code.
			return EVENT_DOWNLOAD_VERIFY_FAIL;
		}

		// check local file fiest
		File localFile = checkLocalFile(localFilePath, md5Code);
		if (localFile != null) {

			// local file is ready
			Log.d(TAG, "Local File is Ready for install => " + url
					+ " => " + localFilePath);
			if (eventListener != null) {

				eventListener.onEvent(EVENT_INSTALL_START, null);
			}
			ApkUtils.installApk(gameAct, localFile.getAbsolutePath());

			// The start code is returned here too, although the cached file went straight to
			// install without any download.
			return EVENT_DOWNLOAD_START;
		}

		// need downolad file.
		App.execute(new Runnable() {

			@Override
			public void run() {

				try {

					Log.d(TAG, "Start Download => " + url + " => "
							+ localFilePath);
					if (eventListener != null) {

						eventListener.onEvent(EVENT_DOWNLOAD_START, null);
					}

					String f = HttpUtils_2.downloadFile(url, localFilePath,
							new ProgressListener() {

								// Holds the last percentage sent to the listener; it belongs to
								// this one listener instance, so each download starts from 0.
								private int progress = 0;

								@Override
								public void onReadyToInstall(
										LocalUpgradeInfo info) {

									// do Nothing
								}

								@Override
								public void onMergeFailed() {
									// do Nothing
								}

								@Override
								public void onDownloadProgress(
										long totalDownloadedSize, long totalSize) {

									if (eventListener != null
											&& totalDownloadedSize > 0
											&& totalSize > 0) {

										// Multiplying before dividing keeps precision: 5,242,880
										// of 10,485,760 bytes gives 524,288,000 / 10,485,760 = 50.
										// Events go out once the value is at least 10 above the
										// last one sent, or reaches 100; 0 → 7 → 13 sends only 13.
										int curProgress = (int) (totalDownloadedSize
												* 100 / totalSize);
										
										// Only update 10 progress times
										if (curProgress - progress >= 10 ||
												curProgress == 100) {
											
											eventListener.onEvent(
													EVENT_DOWNLOAD_PROGRESS,
													"" + curProgress);
											progress = curProgress;
										}
									}
								}

								@Override
								public void onDownloadFinished() {
									// do Nothing
								}

								@Override
								public void onDownloadFailed() {
									// do Nothing
								}

								@Override
								public void onValidationFailed() {
									// do Nothing
								}
							});

					Log.d(TAG, "Download Finished => " + f);

					// Unknown error
					if (TextUtils.isEmpty(f)) {

						// An empty result from downloadFile is treated as a failed download.
						if (eventListener != null) {

							eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
						}
						return;
					}

					// check download file
					File downloadFile = new File(f);
					// A path is returned but the file may still be absent or unreadable, so it is
					// checked before hashing and installing.
					if (!downloadFile.exists() || !downloadFile.isFile()
							|| !downloadFile.canRead()) {

						Log.e(TAG, "Download File Error => " + f);
						if (eventListener != null) {

							eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
						}
						return;
					}
					
					// Validate package
					if ( !TextUtils.isEmpty(md5Code)) {
						
						// This check runs only when md5Code is given; on a mismatch the file is
						// deleted, so a later call downloads it again instead of reusing it.
						String fileMD5 = DigestUtils.getMD5(downloadFile);
						if (TextUtils.isEmpty(fileMD5) || !fileMD5.equalsIgnoreCase(md5Code)) {
							
							Log.e(TAG, "Download Verify Fail : "+fileMD5+" <> "+md5Code);
							if (eventListener != null) {

								eventListener.onEvent(EVENT_DOWNLOAD_VERIFY_FAIL, null);
							}
							
							// Delete file here
							downloadFile.delete();
							return;
						}
					}
					
					if (eventListener != null) {

						eventListener.onEvent(EVENT_DOWNLOAD_SUCCESS, null);
						// Success and install-start are sent back to back, before installApk runs.
						eventListener.onEvent(EVENT_INSTALL_START, null);
					}

					// Install Apk
					if (!ApkUtils.installApk(gameAct, f)) {

						// File file error
						if (eventListener != null) {

							// Sent only when installApk returns false.
							eventListener.onEvent(EVENT_INSTALL_ERROR, null);
						}
					}

				} catch (Exception e) {

					Log.e(TAG, "downloadAndInstall Error => " + e.getMessage(), e);

					if (eventListener != null) {

						// Any exception inside the task ends as a download error on the listener,
						// never as a return value.
						eventListener.onEvent(EVENT_DOWNLOAD_ERROR, null);
					}
				}
			}
		});

		return EVENT_DOWNLOAD_START;
	}

	/**
	 * Check the file is ready to install
	 * @param localFilePath
	 * @param md5Code 
	 * @return File object
	 */
	private static File checkLocalFile(String localFilePath, String md5Code) {

		// need md5 code to validate File
		if (TextUtils.isEmpty(localFilePath) || TextUtils.isEmpty(md5Code)) {
			// Without an MD5 to compare, a cached file is never reused, so every call goes on to
			// download.
			return null;
		}

		File f = new File(localFilePath);
		if (f != null && f.exists() && f.isFile() && f.canRead()) {
			
			// Validate package
			String fileMD5 = DigestUtils.getMD5(f);
			if (!TextUtils.isEmpty(fileMD5) && fileMD5.equalsIgnoreCase(md5Code)) {
				
				// A file on disk whose hash does not match is deleted below, leaving the path free
				// for a fresh download.
				return f;
			}
			
			// Delete file here
			f.delete();
		}

		return null;
	}
	/**
	 * Get Local File Path
	 * @param gameAct
	 * @param fileName
	 * @return String
	 */
	private static String getLocalFilePath(GameActivity gameAct, String fileName) {

		String cachePath = null;
		// External storage is chosen when it is mounted or cannot be removed; otherwise the
		// internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {

			try {

				// getExternalCacheDir can return null; the resulting exception is caught, leaving
				// cachePath empty so the public Downloads folder is tried next.
				cachePath = gameAct.getExternalCacheDir().getAbsolutePath();
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			if (TextUtils.isEmpty(cachePath)) {

				try {

					cachePath = Environment
							.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DOWNLOADS)
							.getAbsolutePath();
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		} else {
			// NO SDCard
			try {
				
				cachePath = gameAct.getCacheDir().getAbsolutePath();
			} catch (Exception e) {
				
				// Unknow exception
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(cachePath)) {

			Log.e(TAG, "Local File Cache Path Not accessable.");
			return null;
		} 

		cachePath += File.separator + "obravan";
		try {

			File obravanDir = new File(cachePath);
			boolean ret = true;
			if (!obravanDir.exists()) {

				// mkdirs is called only when the folder is missing; an existing folder leaves ret
				// true.
				ret = obravanDir.mkdirs();
			}

			// Check status
			if (!ret) {

				Log.e(TAG, "Local FilePath Create Error => " + cachePath);
				return null;
			}

		} catch (Exception e) {

			Log.e(TAG, "Create local cache fold failed => " + cachePath
					+ " : " + e.getMessage());
			return null;
		}

		// Result is <cache>/obravan/<fileName>, so the same fileName always maps to the same path,
		// which lets checkLocalFile find an earlier download.
		cachePath += File.separator + fileName;
		return cachePath;
	}
}
