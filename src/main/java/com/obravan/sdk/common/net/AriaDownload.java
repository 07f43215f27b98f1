/*
 * Wraps the Aria download manager for a single URL and reports the outcome through an
 * IDownloadCallback. The constructor initialises Aria once per process and registers this object
 * as a task listener. start() looks for an existing Aria task keyed by the same URL and then does
 * one of three things: it reports a task that is already running, it reports a finished file that
 * passes the checks, or it resumes a stopped task. Otherwise it creates a new task. Listener
 * callbacks are filtered by mTaskId and forwarded to the callback, and cleanUp() saves the task
 * and unregisters once the download ends, whether it succeeds or fails.
 */
package com.obravan.sdk.common.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.obravan.sdk.common.utils.DigestUtils;

import java.io.File;
import java.util.List;

public class AriaDownload implements DownloadTaskListener {

    private static final String TAG = "ENJOY_GAME";
    /**
     * Process-wide flag, so Aria.init runs only for the first instance; later instances reuse that
     * initialisation.
     */
    private static boolean isInit;

    private final String mUrl;
    private final IDownloadCallback mCallback;
    private final String mTargetFilePath;
    private final String mTargetFileMD5;
    private long mTaskId = -1;
    private boolean mIsDebug = false;

    public AriaDownload(Context context, String url, String targetFilePath, String targetFileMD5, IDownloadCallback callback) {
        if (!isInit) {
            Aria.init(context.getApplicationContext());
            isInit = true;
        }

        mUrl = url;
        mTargetFilePath = targetFilePath;
        mTargetFileMD5 = targetFileMD5;
        mCallback = callback;

        // Registration happens before start(), so callbacks can arrive while mTaskId is still -1;
        // isOwnTask rejects them until start assigns an id.
        Aria.download(this).register();
    }

    public long start(boolean isDebugMode) {
        mIsDebug = isDebugMode;

        // /////////////////////////////////////////////////////////////////////
        //  Process Download Tasks :
        // ///////////////////////////////////////////////////////////////////
        final List<DownloadEntity> taskList = Aria.download(this).getTaskList();
        if (taskList != null) {
            for (DownloadEntity task : taskList) {
                // Existing tasks are matched by their key against the URL, so a task with the same
                // URL but a different target path is still reused.
                if (!mUrl.equals(task.getKey())) continue;

                logInfo("AriaDownload Task Already Exists : " + mUrl + " [ " + task.getId() + " ] >> " + task.getState());
                // The id is kept and the loop is left, so the mTaskId >= 0 branch below resumes
                // this task instead of creating a new one.
                if (task.getState() == 2) { // stopped
                    mTaskId = task.getId();
                    break; // break for-cycle and resume

                } else if (task.getState() == 4) { // running
                    logInfo("AriaDownload Task isRunning");
                    mTaskId = task.getId();
                    return mTaskId;

                } else if (task.getState() == 1) { // complete
                    // A finished task whose file fails isValidFile leaves mTaskId at -1, so the
                    // loop moves on and a fresh task is created below.
                    if (isValidFile(task.getFilePath())) {
                        logInfo("AriaDownload Task Already Finished => " + task.getFilePath());
                        mTaskId = task.getId();
                        // cleanUp saves and unregisters before onSuccess, so the callback runs
                        // after this instance has stopped listening.
                        cleanUp();
                        mCallback.onSuccess(task.getFilePath(), task.getFileSize());
                        return task.getId();
                    }
                }
            }
        }
        // /////////////////////////////////////////////////////////////////////


        if (mTaskId < 0) { // 开始新的下载
            // The returned id becomes mTaskId, which isOwnTask compares against every later
            // callback.
            mTaskId = Aria.download(this)
                    .load(mUrl)
                    .setFilePath(mTargetFilePath)
                    .ignoreFilePathOccupy()
                    .ignoreCheckPermissions()
                    .resetState()
                    .create();
            logInfo("AriaDownload Task Created : " + mUrl + " [ " + mTaskId + " ] ");

        } else { // 恢复之前的下载
            Aria.download(this).load(mTaskId).ignoreCheckPermissions().resume();
            logInfo("AriaDownload Task Resumed : " + mUrl + " [ " + mTaskId + " ] ");
        }

        return mTaskId;
    }

    /**
     * Checks that the path is an existing, readable regular file, then compares its MD5 only when
     * an expected hash was given.
     */
    private boolean isValidFile(String targetFile) {
        File file = new File(targetFile);
        final boolean fileIsAccessible = file.exists() && file.isFile() && file.canRead();
        if (!fileIsAccessible) { // 文件不可用
            Log.e(TAG, "AriaDownload Task Finished, but local file is not accessible => " + targetFile);
            return false;
        }

        // A null or empty expected hash skips the digest check, so any readable file counts as
        // valid.
        if (!TextUtils.isEmpty(mTargetFileMD5)) {
            final boolean isValid = DigestUtils.checkMd5(file, mTargetFileMD5);
            if (!isValid) { // 文件校验失败 [ 文件损坏 ]
                Log.e(TAG, "AriaDownload Task Finished, but local file is corrupted => " + targetFile);
                return false;
            }
        }

        return true;
    }


    @Override
    public void onWait(DownloadTask task) {
        logDebug("AriaDownload onWait : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onPre(DownloadTask task) {
        logDebug("AriaDownload onPre : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskPre(DownloadTask task) {
        logDebug("AriaDownload onTaskPre : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        logDebug("AriaDownload onTaskResume : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        logDebug("AriaDownload onTaskStart : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        logDebug("AriaDownload onTaskStop : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        logDebug("AriaDownload onTaskCancel : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        // Callbacks are filtered to the task this instance created or resumed; events for other
        // tasks are ignored.
        if (!isOwnTask(task)) return;
        logDebug("AriaDownload onTaskRunning : " + mTaskId + " => " + mUrl + " : " +
                task.getConvertCurrentProgress() + " / " + task.getConvertFileSize() + " | " +
                task.getConvertSpeed() + " | " + task.getConvertTimeLeft());
        mCallback.onProgress(task.getFileSize(), task.getCurrentProgress(), task.getSpeed(),
                task.getConvertSpeed(), task.getTimeLeft(), task.getConvertTimeLeft());
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
        Log.w(TAG, "AriaDownload onNoSupportBreakPoint : " + mTaskId + " => " + mUrl);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        if (!isOwnTask(task)) return;
        Log.e(TAG, "AriaDownload onTaskFail ==> " + mUrl + " : " + e);
        if (e != null) {
            e.printStackTrace();
        }

        // Unregistering here means no further callbacks reach this instance, and failure is
        // reported with code 1.
        cleanUp();

        mCallback.onFail(1);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        if (!isOwnTask(task)) return;
        logInfo("AriaDownload onTaskComplete ==> " + task.getDownloadEntity().getFileName());

        // cleanUp runs before validation, so the instance is unregistered whether the file passes
        // or fails, and a bad file is reported with code 2.
        cleanUp();

        // 文件可用性检测
        if (isValidFile(task.getFilePath())) {
            mCallback.onSuccess(task.getFilePath(), task.getFileSize());

        } else {
            mCallback.onFail(2);
        }
    }

    /**
     * Save and unregister sit in separate try blocks, so a failed save still unregisters the
     * listener.
     */
    private void cleanUp() {
        try {
            Aria.download(this).load(mTaskId).save();
        } catch (Exception e) {
            Log.e(TAG, "AriaDownload Save Fail ==> " + e, e);
            e.printStackTrace();
        }
        try {
            Aria.download(this).unRegister();
        } catch (Exception e) {
            Log.e(TAG, "AriaDownload unRegister Fail ==> " + e, e);
            e.printStackTrace();
        }
    }


    private boolean isOwnTask(DownloadTask task) {
        return task != null && task.getDownloadEntity() != null
                && task.getDownloadEntity().getId() == mTaskId;
    }

    /**
     * Both log helpers stay silent until start(true) sets mIsDebug; before start() it is false.
     */
    private void logDebug(String msg) {
        if (!mIsDebug) return;
        Log.d(TAG, msg);
    }

    private void logInfo(String msg) {
        if (!mIsDebug) return;
        Log.i(TAG, msg);
    }
}
