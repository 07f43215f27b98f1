package com.iqiyi.sdk.listener;

/**
 * Result of the platform's initialisation.
 */
public interface GamePlatformInitListener {

    void onSuccess();

    /**
     * The failure code comes as a String, not an int.
     */
    void onFail(String code);
}
