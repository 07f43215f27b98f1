package com.obravan.permission;

import android.content.Context;

/**
 * Explains a request to the user before it is made; the request goes on with executor.execute().
 */
public interface Rationale<T> {

    /**
     * Unless executor.execute() is called, the request stops here and neither action runs.
     */
    void showRationale(Context context, T data, RequestExecutor executor);
}
