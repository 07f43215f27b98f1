package com.obravan.sdk.common.net;

/**
 * Progress and result of an AriaDownload task. onFail: 1 the transfer failed, 2 the file is corrupt (MD5).
 */
public interface IDownloadCallback {

    void onProgress(long fileSize, long current, long speed, String convertSpeed, int timeLeft, String convertTimeLeft);

    void onSuccess(String filePath, long size);

    /**
     * type 2 means the transfer finished but the MD5 check failed.
     */
    void onFail(int type);
}
