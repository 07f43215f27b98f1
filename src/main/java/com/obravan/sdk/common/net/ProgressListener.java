package com.obravan.sdk.common.net;

import com.obravan.updater.LocalUpgradeInfo;

/**
 * Progress of a download and of what follows it (validation, merge of a resource update, install).
 */
public interface ProgressListener {

    void onDownloadProgress(long doneSize, long totalSize);

    void onDownloadFinished();

    void onDownloadFailed();

    void onValidationFailed();

    void onMergeFailed();

    /**
     * info may be null: UpdateHelper passes null after a resource update.
     */
    void onReadyToInstall(LocalUpgradeInfo info);
}
