package com.obravan.payment;

import com.obravan.web.jsbridge.JSCallbackHandler;

/**
 * An order that the game or a web page hands to PaymentManager.
 */
public class OrderInfo {

    public boolean isFastPay;
    public boolean isSinglePlayerOrder;
    public boolean isWebOrder;
    public String orderId;
    public String uidStr;
    public String sdkUID;
    public String unameStr;
    public String itemName;
    public String itemId;
    public String token;
    public double payAmount;
    /**
     * Picks the gateway. An ID no gateway has falls back to the first gateway.
     */
    public int gwId;
    public JSCallbackHandler webPaymentCallback;
}
