package com.bramelio.plugin.core.callback;

import com.bramelio.plugin.pay.task.model.PayResult;

/**
 * Result of a payment step, on the UI thread.
 */
public interface ResultCallback {

    /**
     * A ResultBuilder refills one shared PayResult, so a later step can overwrite the fields seen
     * here.
     */
    void onResult(PayResult result);
}
