/*
 * Fetches a file into a fixed name under external storage through HttpUtils_2, feeds the
 * download's progress to a ProgressDialog, and returns the saved file or throws.
 */
package com.obravan.sdk.common.plugin.manager;

import android.app.ProgressDialog;
import android.os.Environment;

import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.net.ProgressListener;
import com.obravan.updater.LocalUpgradeInfo;

import java.io.File;

/**
 * Downloads the plugin APK to external storage, showing the progress in the dialog.
 */
public class DownLoadManager {

    public static File getFileFromServer(String url, final ProgressDialog pd) throws Exception {
        File target = new File(Environment.getExternalStorageDirectory(), "plugin_update.apk");
        String path = HttpUtils_2.downloadFile(url, target.getAbsolutePath(), new ProgressListener() {
            @Override
            public void onDownloadProgress(long doneSize, long totalSize) {
                // Sizes are cast to int, so the dialog follows byte counts up to
                // Integer.MAX_VALUE; the other callbacks stay empty because failure is read from
                // the returned path instead.
                pd.setMax((int) totalSize);
                pd.setProgress((int) doneSize);
            }

            @Override
            public void onDownloadFinished() {
            }

            @Override
            public void onDownloadFailed() {
            }

            @Override
            public void onValidationFailed() {
            }

            @Override
            public void onMergeFailed() {
            }

            @Override
            public void onReadyToInstall(LocalUpgradeInfo info) {
            }
        });
        // A null path signals failure; the File returned is built from the path HttpUtils_2 gives
        // back, not from target.
        if (path == null) {
            throw new Exception("download failed : " + url);
        }
        return new File(path);
    }
}
