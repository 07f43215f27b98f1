package com.obravan.sdk.common.net;

import android.graphics.Bitmap;

/**
 * Result of OkHttpUtils' bitmap fetch. Error codes: -1 IO, 0 HTTP status, -2 decode, -3 setup.
 */
public interface IBitmapDownloadCallback {

    void onSuccess(String uri, Bitmap bitmap, boolean fromCache, long costTime);

    /**
     * code is one of the values in the class comment, and msg describes the failure.
     */
    void onError(int code, String msg);
}
