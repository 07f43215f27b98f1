package com.obravan.payment;

import android.app.Activity;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * A payment gateway that PaymentManager creates from the PAYMENT section of the settings.
 */
public abstract class PaymentGateway {

    protected Activity _activity;
    protected IPaymentCallback _callback;

    /**
     * Only called for gateways whose isPaymentGatewayAvailable was true. Overrides must call
     * super, or _activity and _callback stay null.
     */
    public void init(GameApplication app, GameActivity activity, int id, JSONObject result, IPaymentCallback callback) {
        _activity = activity;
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
        // This is null until the game activity has been created.
        return PaymentManager.getInstance().getChannelId();
    }
}
