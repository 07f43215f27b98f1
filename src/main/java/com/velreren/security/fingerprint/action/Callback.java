package com.velreren.security.fingerprint.action;

/**
 * Result of an asynchronous fingerprint call.
 */
public interface Callback<T> {

    void onSuccess(T result);

    /**
     * Failure gets a T too, which may be null, as getCloudIpList passes.
     */
    void onFailed(T result);
}
