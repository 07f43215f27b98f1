package com.iqiyi.sdk.listener;

import com.iqiyi.sdk.platform.GameUser;

/**
 * The platform's account events: login, logout, change of account and exit.
 */
public interface LoginListener {

    void loginResult(int result, GameUser userInfo);

    void logout();

    void changeAccountSuccess(int result, GameUser userInfo);

    /**
     * Implementers must match this name exactly as spelled.
     */
    void changeAccountCancle();

    void exitGame();
}
