package com.iqiyi.sdk.listener;

/**
 * Result of a platform payment.
 */
public interface PayListener {

    void paymentResult(int resultCode);

    /**
     * Separate from paymentResult; no result code comes with it.
     */
    void leavePlatform();
}
