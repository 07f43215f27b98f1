/*
 * Checks a remote server for a newer app build or resource pack, then drives the download,
 * verification and install prompts. checkUpdate runs on App's executor and calls
 * checkForNewVersion, which caches the last parsed result for one minute in static fields. It then
 * filters out resource-only updates, up-to-date builds and ignored packages before startUpdate
 * picks a dialog or a download from the update, download and hint modes. APK downloads go either
 * through a blocking HTTP download with size and MD5 checks (startDownload) or an asynchronous
 * downloader with one delayed retry (startDownloadAsync), and both save a LocalUpgradeInfo so
 * later checks can find a ready package. Dialog work is posted to the activity's UI thread, and
 * upgrade_status, upgrade_file and the single static floating view are shared between those
 * callbacks.
 */
package com.obravan.updater;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.arialyy.aria.util.FileUtil;
import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.app.GameStatistics;
import com.obravan.app.ui.FloatingView;
import com.obravan.config.ConfigManager;
import com.obravan.config.ConfigUtils;
import com.obravan.sdk.common.net.AriaDownload;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.net.IDownloadCallback;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.sdk.common.utils.ApkUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.DigestUtils;
import com.obravan.sdk.common.utils.FileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAgent {
    /**
     * Single shared instance, created lazily on the first getInstance call.
     */
    private static UpdateAgent _instance;
    /**
     * Set by startUpdateResource so a second resource download is not started while one runs; it
     * is cleared before a retry and after a final failure. It is package-private, so classes in
     * this package can read or reset it.
     */
    static boolean isResourceUpdating;

    /**
     * The Cached Checking Interval ( Millisecond )
     */
    static final int UPDATE_CACHE_INTERVAL = 60 * 1000;

    // 最近一次的检测更新结果
    private static UpdateInfo cachedUpdateInfo;
    // 最近一次的检测更新时间
    private static long lastCheckVersionTimestamp = 0;

    /**
     * Log Tag
     */
    private static final String TAG = "ENJOY_GAME";

    /**
     * Progress state of the download dialog: 0 idle, 1 downloading, 2 download finished, 3
     * download failed, 4 validation failed, 5 merge failed, 9 installer launched. Only 1 and 9
     * change what the OK button does.
     */
    private int upgrade_status = 0;
    /**
     * Path of the APK handed to the installer, kept so a later OK tap while the status is 9 can
     * reinstall without downloading again.
     */
    private String upgrade_file = null;

    /**
     * Returns the same object on every call after the first.
     */
    public static UpdateAgent getInstance() {
        if (_instance == null) {
            _instance = new UpdateAgent();
        }
        return _instance;
    }

    private UpdateAgent() {
    }

    /**
     * 检测是否需要更新
     *
     * @param activity
     * @param extParams
     * @param needNotifyUser 用户手动检测更新, 需要通知用户
     * @param updateListener
     */
    public void checkUpdate(final Activity activity, final JSONObject extParams, final boolean needNotifyUser,
            final UpdateListener updateListener) {
        // Without an activity no dialog can be shown, so the whole check is skipped and
        // updateListener is never called.
        if (activity == null) {
            return;
        }

        // checkForNewVersion makes a blocking HTTP request, so the whole check runs on App's
        // executor; dialogs later move back to the UI thread with runOnUiThread.
        App.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    UpdateInfo updateInfo = checkForNewVersion(extParams);
                    // Null means an empty response, a parse that gave no result, or an exception
                    // inside checkForNewVersion; updateListener is not told in these cases.
                    if (updateInfo == null) {
                        return;
                    }

                    // Status 3 takes the static resource path with no listener; updateListener is
                    // not called and none of the APK checks below run.
                    if (updateInfo.getUpdateStatus() == 3) {
                        //仅资源更新
                        startUpdateResource(updateInfo, null);
                        return;
                    }

                    int localVersionCode = BaseUtils.getVersionCode(GameApplication.getInstance());

                    // The listener gets the status computed against the installed version code
                    // before any filtering, so it is told even when no update follows.
                    if (updateListener != null) {
                        updateListener.onGetUpdateInfo(updateInfo.getStatus(localVersionCode));
                    }
                    //无需更新
                    if (!updateInfo.needUpdate(localVersionCode)) {
                        return;
                    }

                    //忽略已安装的包且包名与历史安装记录比对
                    if (updateInfo.getIgnorePackageMode() == 2
                            && ApkUtils.isAppInstalledInHistory(GameApplication.getInstance(),
                            updateInfo.getIgnorePackageName())) {
                        // Reached only when the ignore-package mode is 2 and the named package
                        // appears in the install history; other modes skip this test but still
                        // reach the installed-list test below.
                        Log.d(TAG, "Ignore update since package had been installed in history => "
                                + updateInfo.getIgnorePackageName());
                        return;
                    }

                    //忽略已安装的包
                    if (ApkUtils
                            .isAppInListInstalled(GameApplication.getInstance(), updateInfo.getIgnorePackageName())) {
                        // This test runs for every ignore mode, so a currently installed package
                        // named by the server always suppresses the update.
                        Log.d(TAG, "Ignore update since package had been installed => "
                                + updateInfo.getIgnorePackageName());
                        return;
                    }

                    // Reaching here means the server version is newer and no ignore rule matched;
                    // startUpdate still runs on the executor thread.
                    startUpdate(activity, updateInfo, needNotifyUser);
                } catch (Exception e) {
                    // Any exception in the steps above is logged and swallowed, and the caller
                    // gets no callback.
                    Log.e(TAG, "Check Update Error : " + e, e);
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 获取最近的已成功获取更新结果
     * @return 最近的更新结果
     */
    public static UpdateInfo getUpdateInfo() {
        // Returns the last successful result whatever its age; it is null before the first success
        // and after a refresh cleared it at the start of checkForNewVersion.
        return cachedUpdateInfo;
    }

    /**
     * 检测是否有新版本
     *
     * @param extParams 扩展参数
     * @return 新版本结果
     */
    public static UpdateInfo checkForNewVersion(JSONObject extParams) {

        // Within 60 seconds of the last successful check the cached result is returned with no
        // request and extParams is ignored; with a success at t=0 ms, a call at 30,000 ms reuses
        // it and a call at 60,000 ms queries again.
        if (cachedUpdateInfo != null && System.currentTimeMillis() - lastCheckVersionTimestamp < UPDATE_CACHE_INTERVAL) {
            return cachedUpdateInfo;
        }

        UpdateInfo updateInfo = null;
        // The cache is cleared before the request, so a failed or empty response leaves nothing
        // cached and the next call queries again instead of reusing stale data.
        cachedUpdateInfo = null;
        lastCheckVersionTimestamp = 0;

        try {
            JSONObject cInfo = ConfigUtils.getClientInfoJson();
            //将游戏统计信息添加到cInfo中
            JSONObject st = GameStatistics.getLastStatistics();
            if (st != null) {
                // Sends two statistics values as a JSON array: "lc" (1 when absent) and "trt"
                // divided by 1000 with integer division, so 125400 becomes 125 (0 when absent).
                JSONArray pa = new JSONArray();
                pa.put(st.optLong("lc", 1));
                pa.put(st.optLong("trt", 0) / 1000);
                cInfo.put("pa", pa);
            }

            if (extParams != null) {
                // Caller parameters are nested under "po" rather than merged into the client info,
                // so they cannot overwrite its keys.
                cInfo.put("po", extParams);
            }

            // The request uses two timeouts of 3,000 and 5,000 ms; an empty or null reply makes
            // the method return null with the cache still cleared.
            String jsonData = HttpUtils_2.doPost(ConfigManager.getUpdateUrl(), 3 * 1000, 5 * 1000, cInfo);
            if (App.IS_DEBUG_MODE) {
                Log.d(TAG, "CheckUpdate POST Url  : " + ConfigManager.getUpdateUrl());
                Log.d(TAG, "CheckUpdate POST Data : " + cInfo.toString());
                Log.d(TAG, "CheckUpdate Response  : " + jsonData);
            }
            if (TextUtils.isEmpty(jsonData)) {
                return null;
            }
            JSONObject json = new JSONObject(jsonData);
            // parseInfo may return null, in which case neither the cache nor the timestamp is set.
            updateInfo = UpdateInfo.parseInfo(json);

            if (updateInfo != null) {
                cachedUpdateInfo = updateInfo;
                lastCheckVersionTimestamp = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // JSON or network exceptions end here and the method returns null.
            Log.e(TAG, "Check Version Error : " + e, e);
            e.printStackTrace();
        }

        return updateInfo;
    }

    /**
     * Decision order: the ignored-version test, then download mode 4, then an already downloaded
     * package, then update modes 1 and 3, then download modes 3 and 2, and finally the download
     * itself; the first branch that matches returns.
     */
    private void startUpdate(Activity activity, UpdateInfo updateInfo, boolean needNotifyUser) {
        //是否已有下载文件
        LocalUpgradeInfo localInfo = LocalUpgradeInfo.loadLatestUpgradeInfo(GameApplication.getInstance());

        //判断当前版本是否被用户忽略、且为主动检测
        if (!needNotifyUser
                && updateInfo.getUpdateMode() != 1
                && updateInfo.getUpdateMode() != 2
                && localInfo != null
                && updateInfo.isIgnorable()
                && localInfo.isIngored()
                && localInfo.getVersionCode() == updateInfo.getLatestVersionCode()) {
            //主动检测
            Log.d(TAG, "User ignored this update, just keep silent");
            // Stays silent only when the check was not user-initiated, the update mode is neither
            // 1 nor 2, the update is ignorable, and the saved record marks this same latest
            // version code as ignored; a record for an older version code does not silence a newer
            // one.
            return;
        }

        //下载资源已就绪
        boolean isUpdateReady = (localInfo != null && localInfo.isReady(updateInfo));

        Log.d(TAG, "Update   Mode  : " + updateInfo.getUpdateMode());
        Log.d(TAG, "Download Mode  : " + updateInfo.getDownloadMode());
        Log.d(TAG, "Hint     Mode  : " + updateInfo.getHintMode());
        Log.d(TAG, "Update   Ready : " + isUpdateReady);

        // Download mode 4 wins even over a package that is already downloaded: the user is offered
        // a URL instead of an install.
        if (updateInfo.getDownloadMode() == 4) {
            //下载模式为下载页面，请求用户是否跳转到下载页面
            showUpdateGuideDialog(activity, updateInfo);
            return;
        }

        // A ready package skips downloading. The floating view is shown first so the install stays
        // reachable after the dialog is closed.
        if (isUpdateReady) {
            //已有下载文件
            showUpdateFloatView(activity, updateInfo, localInfo);

            //提示请求模式为不提示
            if (updateInfo.getUpdateMode() == 5 && !needNotifyUser) return;

            // Update mode 5 on an automatic check shows only the floating view, while a
            // user-initiated check still gets this dialog; post is false, so the update mode alone
            // decides whether it can be closed.
            showUpdateDialog(activity, updateInfo, localInfo, false);
            return;
        }

        // Update modes 1 and 3 ask before downloading whatever the download mode or network type
        // is, and the download starts from the dialog's OK button.
        if (updateInfo.getUpdateMode() == 1 || updateInfo.getUpdateMode() == 3) {
            //无WIFI 状态也可以下载
            showDownloadAndUpdateDialog(activity, updateInfo);
            return;
        }

        //当前为静默下载
        if (updateInfo.getDownloadMode() == 3) {
            return;
        }

        //下载模式为2但是当前非WIFI
        if (updateInfo.getDownloadMode() == 2 && BaseUtils.isMobileNetwork(
                GameApplication.getInstance())) {
            // Download mode 2 downloads only when the device is not on a mobile network.
            Log.d(TAG, "NO WIFI Network, ignore download");
            return;
        }

        //开始下载
        try {
            // Agent version 2 uses the asynchronous downloader. Otherwise the blocking
            // startDownload runs on the current thread, which is the executor thread from
            // checkUpdate. With no listener, what happens after the download depends on the hint
            // and update modes.
            if (updateInfo.getAgentVersion() == 2) {
                startDownloadAsync(activity, updateInfo, null);
            } else {
                startDownload(activity, updateInfo, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "startUpdate exception=> " + e, e);
            e.printStackTrace();
        }
    }


    /**
     * The state is reset so the OK button starts a fresh download instead of reinstalling a file
     * left from an earlier dialog.
     */
    private void showDownloadAndUpdateDialog(final Activity activity, final UpdateInfo updateInfo) {
        //重置更新状态
        upgrade_status = 0;
        upgrade_file = null;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Float division gives the size in MB, so 52,428,800 bytes shows as 50.00 MB.
                float full_pack_bytes = updateInfo.getFullpackSize();
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                final UpdateDialog dialog = new UpdateDialog(activity);
                dialog.getUpdateContent().setText(
                        "更新包大小：" + decimalFormat.format(full_pack_bytes / (1024 * 1024)) + " MB\n" + updateInfo
                                .getUpdateDesc());
                dialog.getProgressBar().setVisibility(View.VISIBLE);
                dialog.getProgressBar().setMax(100);
                dialog.getProgressBar().setProgress(0);

                // Update modes 1 and 2 make the dialog impossible to dismiss: the close and cancel
                // buttons are hidden, and back presses and outside taps are ignored.
                boolean post = updateInfo.getUpdateMode() == 1
                        || updateInfo.getUpdateMode() == 2;
                dialog.setCancelable(!post);
                dialog.setCanceledOnTouchOutside(!post);
                dialog.getIgnoreCheckbox().setVisibility(View.GONE);
                if (post) {
                    dialog.getCloseButton().setVisibility(View.INVISIBLE);
                    dialog.getCancelButton().setVisibility(View.GONE);

                } else {
                    dialog.getCloseButton().setVisibility(View.VISIBLE);
                    dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
                                // The ignore record holds only the version code and the ignored
                                // flag, with empty path, MD5 and description; startUpdate later
                                // compares that version code with the latest one.
                                LocalUpgradeInfo ignoreInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), "",
                                        "", "", true);
                                LocalUpgradeInfo.saveUpgradeInfo(GameApplication.getInstance(), ignoreInfo);
                            }
                            dialog.dismiss();
                        }
                    });

                    //关闭按钮可见后判断版本是否可忽略（忽略按钮与关闭按钮同级）
                    if (updateInfo.isIgnorable()) {
                        dialog.getIgnoreCheckbox().setVisibility(View.VISIBLE);
                    }
                }

                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 1 ignores taps while a download runs, on top of the button being
                        // disabled.
                        if (upgrade_status == 1) {
                            return;
                        }
                        // After the installer has been launched (status 9), a tap reinstalls the
                        // same file if it still exists. The state then goes back to 0, so the tap
                        // after that downloads again.
                        if (upgrade_status == 9 && !TextUtils.isEmpty(upgrade_file) && FileUtils.isFileExists(
                                upgrade_file)) {
                            ApkUtils.installApk(activity, upgrade_file);
                            upgrade_status = 0;
                            upgrade_file = null;
                            return;
                        }

                        dialog.getOkButton().setText("下载中...");
                        dialog.getOkButton().setEnabled(false);
                        upgrade_status = 1;
                        ProgressListener progressListener = new ProgressListener() {

                            @Override
                            public void onDownloadProgress(long downloadedSize, long totalSize) {
                                // Reports with an unknown size are skipped, and so is the report
                                // where downloaded equals total; 5 MB of 20 MB sets the bar to 25,
                                // and 100 is set by onDownloadFinished.
                                if (downloadedSize <= 0 || totalSize <= 0 || totalSize <= downloadedSize) {
                                    return;
                                }
                                dialog.getProgressBar().setProgress((int) (downloadedSize * 100 / totalSize));
                            }

                            @Override
                            public void onDownloadFinished() {
                                dialog.getProgressBar().setProgress(100);
                                // The button stays disabled after status 2 until onReadyToInstall
                                // or a failure callback changes it.
                                upgrade_status = 2;
                            }

                            @Override
                            public void onDownloadFailed() {
                                dialog.getProgressBar().setProgress(0);
                                upgrade_status = 3;
                                // Each failure callback sets its own status and re-enables the
                                // button with its first label, so the next tap starts the download
                                // again; statuses 3, 4 and 5 do not block onClick.
                                updateOkButton(dialog, "火速更新", true);
                            }

                            @Override
                            public void onValidationFailed() {
                                dialog.getProgressBar().setProgress(0);
                                upgrade_status = 4;
                                updateOkButton(dialog, "火速更新", true);
                            }

                            @Override
                            public void onMergeFailed() {
                                dialog.getProgressBar().setProgress(0);
                                upgrade_status = 5;
                                updateOkButton(dialog, "火速更新", true);
                            }

                            @Override
                            public void onReadyToInstall(LocalUpgradeInfo localUpgradeInfo) {
                                // The installer is launched at once. Status 9 lets a later tap
                                // reinstall the saved file instead of downloading it again.
                                updateOkButton(dialog, "正在安装...", false);
                                upgrade_file = localUpgradeInfo.getFileName();
                                ApkUtils.installApk(activity, upgrade_file);
                                upgrade_status = 9;

                                // Three seconds after launch the button is enabled again, so the
                                // user can retry the install if the installer was closed; this
                                // runs on a Timer thread, hence updateOkButton posts to the UI
                                // thread.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        updateOkButton(dialog, "火速更新", true);
                                    }
                                }, 3000);
                            }

                            // startDownload calls these callbacks from an executor thread, so
                            // button changes are posted to the activity's UI thread.
                            private void updateOkButton(final UpdateDialog dialog, final String text,
                                    final boolean enabled) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.getOkButton().setText(text);
                                        dialog.getOkButton().setEnabled(enabled);
                                    }
                                });
                            }
                        };

                        // onClick runs on the UI thread, so the blocking startDownload is moved to
                        // App's executor; the asynchronous downloader is started directly.
                        if (updateInfo.getAgentVersion() == 2) {
                            startDownloadAsync(activity, updateInfo, progressListener);
                        } else {
                            App.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        startDownload(activity, updateInfo, progressListener);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * post is true when the dialog is opened from the floating view, and then it can always be
     * closed; otherwise it can be closed unless the update mode is 1 or 2. For example, mode 1
     * from the floating view can be closed, but mode 1 from startUpdate cannot.
     */
    private void showUpdateDialog(final Activity activity, final UpdateInfo updateInfo,
            final LocalUpgradeInfo localUpdateInfo, final boolean post) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UpdateDialog dialog = new UpdateDialog(activity);
                dialog.getUpdateContent().setText("安装包已经准备就绪，无需下载\n" + updateInfo.getUpdateDesc());

                boolean forceUpdate = updateInfo.getUpdateMode() == 1
                        || updateInfo.getUpdateMode() == 2;
                boolean closeable = post;
                if (!closeable && forceUpdate == false) closeable = true;

                dialog.getCloseButton().setVisibility(closeable ? View.VISIBLE : View.INVISIBLE);
                dialog.setCancelable(closeable);
                dialog.setCanceledOnTouchOutside(closeable);

                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 安装更新包，关闭标志为1时关闭对话框
                        ApkUtils.installApk(activity, localUpdateInfo.getFileName());
                        // With close flag 1 the dialog is dismissed after the installer starts;
                        // otherwise it stays open so the user can tap install again.
                        if (updateInfo.getCloseFlag() == 1) {
                            dialog.dismiss();
                        }
                    }
                });

                dialog.getCancelButton().setVisibility(closeable ? View.VISIBLE : View.GONE);
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignoring marks the existing ready record as ignored and saves it with
                        // its file path kept, then removes the floating view; automatic checks for
                        // this version then stay silent in startUpdate.
                        if (updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
                            Log.d(TAG, "Current Update is Ignored by user");
                            localUpdateInfo.setIngored(true);
                            LocalUpgradeInfo.saveUpgradeInfo(GameApplication.getInstance(), localUpdateInfo);
                            closeUpdateFloatView();
                        }
                        dialog.dismiss();
                    }
                });

                //强制更新或不可忽略时 ignore checkbox 不可见
                dialog.getIgnoreCheckbox().setVisibility(
                        forceUpdate || updateInfo.isIgnorable() == false ? View.INVISIBLE : View.VISIBLE);
                dialog.show();
            }
        });
    }

    /**
     * Shown for download mode 4. Instead of downloading, the OK button opens the server-supplied
     * URL.
     */
    private void showUpdateGuideDialog(final Activity activity, final UpdateInfo updateInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final UpdateDialog dialog = new UpdateDialog(activity);
                dialog.getUpdateContent().setText(updateInfo.getUpdateDesc());
                boolean post = updateInfo.getUpdateMode() == 1
                        || updateInfo.getUpdateMode() == 2;
                //根据update mode决定是否可关闭
                dialog.getCloseButton().setVisibility(post ? View.INVISIBLE : View.VISIBLE);
                dialog.setCancelable(!post);
                dialog.setCanceledOnTouchOutside(!post);

                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Open URL : " + updateInfo.getUrl());
                        // The dialog is not dismissed, so a forced update stays on screen after
                        // the browser opens.
                        GameActivity.openBrowser(updateInfo.getUrl());
                    }
                });

                dialog.getCancelButton().setVisibility(post ? View.GONE : View.VISIBLE);
                dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateInfo.isIgnorable() && dialog.getIgnoreCheckbox().isChecked()) {
                            Log.d(TAG, "Current Update is Ignored by user");
                            // This is the same ignore record shape as in the download dialog:
                            // version code, empty fields and the ignored flag.
                            LocalUpgradeInfo ignoreInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), "",
                                    "", "", true);
                            LocalUpgradeInfo.saveUpgradeInfo(GameApplication.getInstance(), ignoreInfo);
                        }
                        dialog.dismiss();
                    }
                });

                //禁止或不需要忽略更新版本
                dialog.getIgnoreCheckbox().setVisibility(
                        post || updateInfo.isIgnorable() == false ? View.INVISIBLE : View.VISIBLE);
                dialog.show();
            }
        });
    }

    /**
     * Blocking: the download runs on the calling thread, so callers keep it off the UI thread. The
     * saved record is cleared first so a stale package is not offered as ready while the new
     * download runs or after it fails.
     */
    private void startDownload(Activity activity, final UpdateInfo updateInfo, ProgressListener progressListener) {
        LocalUpgradeInfo.clearUpgradeInfo(GameApplication.getInstance());

        //构造本地下载数据路径
        String fullZipPath = getLocalUpdateFileName(updateInfo);

        // The method returns with no listener callback when no local path can be built or the
        // server gave no size, URL or MD5.
        if (TextUtils.isEmpty(fullZipPath) || updateInfo.getFullpackSize() <= 0
                || TextUtils.isEmpty(updateInfo.getFullpackUrl()) || TextUtils.isEmpty(updateInfo.getFullpackMd5())) {
            return;
        }

        Log.d(TAG, "Start Download => " + updateInfo.getFullpackUrl() + " => " + fullZipPath);
        //下载更新包
        String dstFile = HttpUtils_2.downloadFile(updateInfo.getFullpackUrl(), fullZipPath, progressListener);
        Log.d(TAG, "Download Finished : " + dstFile);

        if (TextUtils.isEmpty(dstFile)) {
            return;
        }

        File check = new File(dstFile);
        if (!check.exists()) {
            Log.e(TAG, "Download File Not Found : " + dstFile);
            return;
        }

        // Both the byte length and the MD5 (case-insensitive) must match the server's values for
        // the package to count as ready.
        boolean isSizeMatch = check.length() == updateInfo.getFullpackSize();
        String dstMd5 = DigestUtils.getMD5(check);
        boolean isMd5Match = dstMd5.equalsIgnoreCase(updateInfo.getFullpackMd5());
        Log.d(TAG, "Download Verify [Size]: " + isSizeMatch + " => " + check.length() + " / "
                + updateInfo.getFullpackSize());
        Log.d(TAG,
                "Download Verify [MD5 ]: " + isMd5Match + " => " + dstMd5 + " / " + updateInfo.getFullpackMd5());

        if (isSizeMatch && isMd5Match) {
            // The record is saved with the file path, so later checks can treat this version as
            // ready through LocalUpgradeInfo.isReady.
            LocalUpgradeInfo localUpgradeInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), dstFile,
                    updateInfo.getFullpackMd5(), updateInfo.getUpdateDesc(), false);
            LocalUpgradeInfo.saveUpgradeInfo(GameApplication.getInstance(), localUpgradeInfo);

            // With a listener (the download dialog), the listener launches the install. Without
            // one, a dialog is shown only for hint mode 2 or update modes 1 and 3.
            if (progressListener != null) {
                progressListener.onReadyToInstall(localUpgradeInfo);
            } else if (updateInfo.getHintMode() == 2 || updateInfo.getUpdateMode()
                    == 1 || updateInfo.getUpdateMode() == 3) {
                showUpdateDialog(activity, updateInfo, localUpgradeInfo, false);
            }
        } else {
            // The mismatched file is deleted so the next attempt downloads it again rather than
            // reusing a bad copy.
            check.delete();
            if (progressListener != null) {
                progressListener.onValidationFailed();
            }
        }
    }


    /**
     * Shared by the APK and resource downloads and reset on any success, so a type 2 failure is
     * retried at most once until some download succeeds.
     */
    private static int fileCorruptRetryCount;
    /**
     * Starts a non-blocking download that is given the expected MD5 and reports through callbacks;
     * it clears the saved record and builds the path the same way startDownload does.
     */
    private void startDownloadAsync(final Activity activity, final UpdateInfo updateInfo, final ProgressListener listener) {
        LocalUpgradeInfo.clearUpgradeInfo(GameApplication.getInstance());

        //构造本地下载数据路径
        String fullZipPath = getLocalUpdateFileName(updateInfo);

        if (TextUtils.isEmpty(fullZipPath) || updateInfo.getFullpackSize() <= 0
                || TextUtils.isEmpty(updateInfo.getFullpackUrl()) || TextUtils.isEmpty(updateInfo.getFullpackMd5())) {
            return;
        }

        Log.d(TAG, "Start DownloadAsync => " + updateInfo.getFullpackUrl() + " => " + fullZipPath);
        //下载更新包
        new AriaDownload(GameApplication.getInstance(), updateInfo.getFullpackUrl(), fullZipPath,updateInfo.getFullpackMd5(), new IDownloadCallback() {

            @Override
            public void onProgress(final long fileSize, final long currentProgress, long speed, String result, int times, String message) {
                if (listener != null) {
                    // The downloader reports (fileSize, currentProgress), while the listener takes
                    // (downloaded, total), so the order is swapped here.
                    listener.onDownloadProgress(currentProgress, fileSize);
                }
            }

            @Override
            public void onSuccess(String url, long size) {
                Log.i(TAG, "Download Success => " + url + " : " + size);
                fileCorruptRetryCount = 0;
                if (App.IS_DEBUG_MODE) App.showToast("新版下载成功 : [ " + updateInfo.getLatestVersionCode() + " ]", true);
                if (listener != null) {
                    listener.onDownloadFinished();
                }

                LocalUpgradeInfo localUpgradeInfo = new LocalUpgradeInfo(updateInfo.getLatestVersionCode(), url,
                        updateInfo.getFullpackMd5(), updateInfo.getUpdateDesc(), false);
                LocalUpgradeInfo.saveUpgradeInfo(GameApplication.getInstance(), localUpgradeInfo);
                // The floating view is shown on every success, even when a listener will also
                // launch the install.
                showUpdateFloatView(activity, updateInfo, localUpgradeInfo);

                if (listener != null) {
                    // When a listener is present, the dialog's listener launches the install.
                    // Otherwise update mode 5 stays silent apart from the floating view, and a
                    // dialog appears only for hint mode 2 or update modes 1 and 3.
                    listener.onReadyToInstall(localUpgradeInfo);
                } else {

                    //提示请求模式为不提示
                    if (updateInfo.getUpdateMode() == 5) return;

                    if (updateInfo.getHintMode() == 2 || updateInfo.getUpdateMode()
                            == 1 || updateInfo.getUpdateMode() == 3) {
                        showUpdateDialog(activity, updateInfo, localUpgradeInfo, false);
                    }
                }
            }

            @Override
            public void onFail(int type) {
                Log.e(TAG, "Download Fail => " + type+" : "+fileCorruptRetryCount);
                // Only failure type 2 is retried, once, after 5 seconds on the main looper. The
                // retry repeats the whole setup, including clearing the record and cleaning old
                // version folders. Any other type, or a second failure, goes to onDownloadFailed.
                if (type==2 && fileCorruptRetryCount<1) {
                    Log.w(TAG, "Start DownloadAsync Retry => " + updateInfo.getFullpackUrl() + " => " + fullZipPath);
                    fileCorruptRetryCount++;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownloadAsync(activity, updateInfo, listener);
                        }
                    },5 * 1000);//下载失败 5秒后重新请求
                    return;
                }

                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        }).start(App.IS_DEBUG_MODE);
    }


    /**
     * Builds <base>/<gameId>/game_update/<latestVersionCode>/<md5>.apk. The base is the SD card
     * path when set, then the external cache dir when storage is mounted or not removable, then
     * the internal cache dir. For example, version 120 with MD5 abc ends in
     * game_update/120/abc.apk.
     */
    private String getLocalUpdateFileName(UpdateInfo updateInfo) {
        String fileDir = FileUtils.getSDCardPath();

        if (TextUtils.isEmpty(fileDir)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment
                    .isExternalStorageRemovable()) {
                try {
                    fileDir = GameApplication.getInstance().getExternalCacheDir().getAbsolutePath();
                } catch (Exception e) {
                    Log.e(TAG, "getLocalUpdateFileName getExternalCacheDir Fail => " + e, e);
                    e.printStackTrace();
                }
            }

            //fileDir can be null with getExternalCacheDir()
            if (TextUtils.isEmpty(fileDir)) {
                try {
                    fileDir = GameApplication.getInstance().getCacheDir().getAbsolutePath();
                } catch (Exception e) {
                    Log.e(TAG, "getLocalUpdateFileName getCacheDir Fail => " + e, e);
                    e.printStackTrace();
                }
            }
        }

        String folderName = fileDir + File.separator + BaseUtils.getGameID(GameApplication.getInstance())
                + File.separator + "game_update";
        // Returns null if the folder cannot be created, which makes both download methods stop
        // before downloading.
        boolean forceParth = FileUtils.forcePath(folderName);
        if (forceParth == false) {
            Log.e(TAG, "Update File Path Create Error => " + folderName);
            return null;
        }

        // Cleaning runs before the version folder is created, and it removes every other version's
        // folder, so only one downloaded version is kept on disk.
        cleanExpiredUpdateFiles(folderName, updateInfo.getLatestVersionCode());

        folderName += File.separator + updateInfo.getLatestVersionCode();
        forceParth = FileUtils.forcePath(folderName);
        if (forceParth == false) {
            Log.e(TAG, "Update File Path Create Error => " + folderName);
            return null;
        }
        // Using the MD5 as the file name means a rebuilt package for the same version code gets a
        // new file instead of reusing the old one.
        String fullZipPath = folderName + File.separator + updateInfo.getFullpackMd5() + ".apk";
        Log.d(TAG, "Update FilePath => " + fullZipPath);
        return fullZipPath;
    }

    // 清除过期的下载包
    private void cleanExpiredUpdateFiles(String dirPath, int versionCode) {

        // Every entry in dirPath whose name differs from the version code is deleted, plain files
        // included; errors are logged and the caller goes on.
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }

        try {

            File dir = new File(dirPath);
            File[] files = dir.listFiles();
            // listFiles returns null when the folder is missing or cannot be read, and that case
            // is treated like an empty folder.
            if (files == null || files.length < 1) {
                Log.d(TAG, "No files to cleanup");
                return;
            }
            final String vCode = String.valueOf(versionCode);
            for (File f : files) {
                Log.d(TAG, "cleanExpiredUpdateFiles scan folder => " + f.getName());
                if (!vCode.equals(f.getName())) {
                    Log.i(TAG, "Folder Expired => " + f.getName());
                    FileUtil.deleteDir(f);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "cleanExpiredUpdateFiles failed => " + dirPath + " : " + e, e);
            e.printStackTrace();
        }
    }

    /**
     * Only one floating view exists at a time, shared through this static field.
     */
    private static FloatingView floatingView;

    private void showUpdateFloatView(final Activity activity, final UpdateInfo updateInfo,
            final LocalUpgradeInfo localUpdateInfo) {

        // When a view already exists nothing is shown, and the newer update info is not attached
        // until the view is closed. The check runs before the UI post, so the field is only
        // assigned once that post runs.
        if (activity == null || floatingView != null) {
            return;
        }
        if (App.IS_DEBUG_MODE) {
            Log.i(TAG, "Show Update Float View");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatingView = new FloatingView(activity);
                floatingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog(activity, updateInfo, localUpdateInfo, true);
                    }
                });
                floatingView.showFloat(0.0f, 0.65f);
            }
        });

    }

    /**
     * Called when the user ignores the update from the install dialog.
     */
    private void closeUpdateFloatView() {
        if (floatingView == null) return;

        if (App.IS_DEBUG_MODE) {
            Log.i(TAG, "Close Update Float View");
        }
        floatingView.dismissFloatView();
        // Clearing the field lets showUpdateFloatView create a new view for a later update.
        floatingView = null;
    }

    /**
     * 开始资源下载
     * @param updateInfo
     * @param listener
     */
    public static void startUpdateResource(final UpdateInfo updateInfo,final ProgressListener listener) {
        // The flag is set before the mode checks, so a resource download is not started twice
        // while one is running.
        if (isResourceUpdating) return;
        isResourceUpdating = true;

        if (updateInfo.getResourceUpdateMode() <= 0) {
            //无需更新
            return;
        }

        //资源更新模式 8
        if (updateInfo.getResourceUpdateMode() == 8) {
            //重置资源
            if (listener != null) {
                // Mode 8 resets resources instead of downloading. With a listener, the reset runs
                // with true and onReadyToInstall receives null, so listeners here must accept a
                // null record.
                Log.w(TAG, "GameRes Resetting Before Game Start...");
                UpdateHelper.cleanUpGameResource(true);
                listener.onReadyToInstall(null);
            } else {
                Log.w(TAG, "GameRes Resetting...");
                UpdateHelper.cleanUpGameResource(false);
            }
            return;
        }

        // The resource zip goes to the internal cache dir, named by its MD5.
        String destFile = GameApplication.getInstance().getCacheDir().getAbsolutePath() + File.separatorChar + updateInfo.getResPackMd5() + ".zip";
        new AriaDownload(GameApplication.getInstance(), updateInfo.getResPackUrl(), destFile, updateInfo.getResPackMd5(), new IDownloadCallback() {

            @Override
            public void onProgress(final long fileSize, final long currentProgress, long speed, String result, int times, String message) {
                if (listener != null) {
                    listener.onDownloadProgress(currentProgress, fileSize);
                }
            }

            @Override
            public void onSuccess(String url, long size) {
                Log.i(TAG, "Download Success => " + url + " : " + size);
                fileCorruptRetryCount = 0;
                if (listener != null) {
                    listener.onDownloadFinished();
                }
                // After a successful download, the zip path and the resource version are handed to
                // UpdateHelper, which is also given the listener.
                UpdateHelper.updateGameResource(url, updateInfo.getResVersionCode(), listener);
            }

            @Override
            public void onFail(int type) {
                Log.e(TAG, "Download Fail => " + type+" : "+fileCorruptRetryCount);
                // This follows the same single-retry rule for failure type 2 as the APK download
                // and uses the same counter, so a failure there can use up this retry.
                if (type==2 && fileCorruptRetryCount<1) {
                    Log.w(TAG, "Start DownloadAsync Retry => " + updateInfo.getResPackUrl() + " => " + destFile);
                    fileCorruptRetryCount++;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 重试前释放更新标志，否则重试会被直接跳过
                            isResourceUpdating = false;
                            startUpdateResource(updateInfo, listener);
                        }
                    },5 * 1000);//下载失败 5秒后重新请求
                    return;
                }

                if (listener != null) {
                    listener.onDownloadFailed();
                }
                // The flag is cleared only after the final failure, so a later call can start the
                // resource download again.
                isResourceUpdating = false;
            }
        }).start(App.IS_DEBUG_MODE);
    }


}
