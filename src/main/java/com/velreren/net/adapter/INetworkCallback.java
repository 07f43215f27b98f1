package com.velreren.net.adapter;

/**
 * Result of an HttpRequest: the parsed reply, or the error (never null).
 */
public interface INetworkCallback<T> {

    void onResponse(T response);

    /**
     * For a non-2xx status the message is the body text.
     */
    void onErrorResponse(Exception exception);
}
