package com.iqiyi.sdk.service.aidl;

interface RemotePayListener {
    void paymentResult(int resultCode);
    void leavePlatform();
}
