package com.obravan.payment;

import android.app.Activity;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * A payment gateway that PaymentManager creates from the PAYMENT section of the settings.
 */
public abstract class PaymentGateway {

    protected GameApplication _app;
    protected Activity _activity;
    protected IPaymentCallback _callback;
    protected int _id;
    protected JSONObject _config;

    public void init(GameApplication app, GameActivity activity, int id, JSONObject result, IPaymentCallback callback) {
        _app = app;
        _activity = activity;
        _id = id;
        _config = result;
        _callback = callback;
    }

    public abstract int startPay(OrderInfo orderInfo);

    public abstract boolean isPaymentGatewayAvailable(JSONObject result);

    public abstract boolean isPaymentGatewayReadyForService();

    public abstract int getID();

    /** How the game confirms a payment with this gateway. */
    public abstract int getPayConfirmMode();

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract boolean shouldCheckNetBeforePay();

    /** The channel that the game activity handed to PaymentManager. */
    public String getChannelId() {
        return PaymentManager.getInstance().getChannelId();
    }
}
