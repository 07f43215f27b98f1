package com.iqiyi.sdk.listener;

/**
 * Result of the platform's phone binding.
 */
public interface GameBindPhoneCallBack {

    /**
     * Distinct from success: no phone number is passed here.
     */
    void onAlreadyBind();

    void onBindPhoneSuccess(String phone);

    void onBindPhoneFail();
}
