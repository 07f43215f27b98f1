package com.iqiyi.sdk.service.aidl;

interface GameFloatMenuCallBack {
    void onUpdateImage(int flag);
}
