package com.obravan.updater;

/**
 * Result of an update check: 0 no update, 1 forced, 2 optional.
 */
public interface UpdateListener {

    /**
     * status 1 and 2 both mean an update exists; 1 cannot be skipped.
     */
    void onGetUpdateInfo(int status);
}
