package com.obravan.plugins.push;

/**
 * Reply of the push token update.
 */
public interface IPushResponseCallback {

    /**
     * Receives the reply that PushHelper.updateToken passes on.
     */
    void onResponse(String response);
}
