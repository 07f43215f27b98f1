package com.obravan.permission;

/**
 * What to do when a request is granted or denied.
 */
public interface Action<T> {

    /**
     * For Install, data is the file; for Runtime, it is the permissions.
     */
    void onAction(T data);
}
