package com.iqiyi.sdk.service.aidl;

interface RemoteQIYIInfoCallBack {
    void onResult(String jsonObject);
}
