package com.obravan.payment;

/**
 * Result of a payment: result is one of GWConstants' result codes, gateway the gateway's ID.
 */
public interface IPaymentCallback {

    /**
     * PaymentManager's wrapper reads order's fields, so order must not be null.
     */
    void onFinished(int result, int gateway, OrderInfo order);
}
