package com.iqiyi.sdk.service.aidl;

import com.iqiyi.sdk.platform.GameUser;

interface RemoteLoginListener {
    void loginResult(int result, in GameUser userInfo);
    void logout();
    void changeAccountSuccess(int result, in GameUser userInfo);
    void changeAccountCancle();
    void exitGame();
}
