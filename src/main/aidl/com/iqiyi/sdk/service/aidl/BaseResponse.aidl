package com.iqiyi.sdk.service.aidl;

parcelable BaseResponse;
