package com.obravan.app;

/**
 * Answer of the account provider's exit dialog.
 */
public interface IExitCallback {

    void onExit(boolean isLogined);

    void onCancel();
}
