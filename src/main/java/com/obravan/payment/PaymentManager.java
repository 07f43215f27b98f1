/*
 * A process-wide singleton that loads payment gateway classes by name when the application is
 * created. When the game activity is created it initialises those that accept their config, and it
 * routes each order to a gateway by ID. Every result, including failures the manager raises
 * itself, passes through a wrapping callback that reports to AnalyticsManager before the game's
 * callback. Activity lifecycle calls are fanned out to all loaded gateways.
 */
package com.obravan.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.net.Hosts;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.utils.BaseUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付插件管理器: the gateways named in the PAYMENT section of the settings,
 * {"PAYMENT": {"GATEWAYS": [{"CLASS": "...", "ID": n, ...}]}}; each gateway gets its own object as its config.
 */
public class PaymentManager {
    private static final String TAG = "ENJOY_PAY";

    private static final PaymentManager _instance = new PaymentManager();

    /**
     * _gateways and _configs are parallel, so index i of one belongs to index i of the other;
     * onActivityCreate relies on this.
     */
    private final List<PaymentGateway> _gateways = new ArrayList<>();
    private final List<JSONObject> _configs = new ArrayList<>();
    private GameApplication _app;
    private GameActivity _activity;
    private IPaymentCallback _callback;
    private String _channelId;

    public static PaymentManager getInstance() {
        return _instance;
    }

    public void onApplicationAttachBaseContext(GameApplication app, Context base) {
        _app = app;
    }

    public void onApplicationCreate(GameApplication app) {
        _app = app;
        try {
            JSONObject config = ConfigManager.getConfig(app);
            if (!config.has("PAYMENT")) {
                Log.w(TAG, "No Payment Gateway Defined.");
                return;
            }
            JSONArray gateways = config.getJSONObject("PAYMENT").getJSONArray("GATEWAYS");
            for (int i = 0; i < gateways.length(); i++) {
                JSONObject cfg = gateways.getJSONObject(i);
                // Each CLASS must extend PaymentGateway and have a public no-argument constructor.
                // The first failure ends the loop, keeping the gateways loaded before it.
                PaymentGateway gateway = (PaymentGateway) Class.forName(cfg.getString("CLASS")).newInstance();
                _gateways.add(gateway);
                _configs.add(cfg);
                Log.d(TAG, "Payment Gateway Loaded => " + cfg.getString("CLASS"));
            }
        } catch (Exception e) {
            Log.e(TAG, "Payment Config Error => " + e.getMessage(), e);
        }
    }

    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState, final IPaymentCallback callback, String channelId, boolean isReviewMode) {
        _activity = activity;
        _channelId = channelId;
        // Each result is handed to the analytics providers too, in the order UMengProvider reads
        // them: channel, order, amount, item, gateway, then 0 for a completed purchase.
        _callback = new IPaymentCallback() {
            @Override
            public void onFinished(int result, int gateway, OrderInfo order) {
                AnalyticsManager.getInstance().onPaymentEnd(_activity, _channelId, order.orderId, order.payAmount, order.itemId, order.itemName,
                        gateway, result == GWConstants.SUCCESS ? 0 : result);
                callback.onFinished(result, gateway, order);
            }
        };
        for (int i = 0; i < _gateways.size(); i++) {
            JSONObject cfg = _configs.get(i);
            // A gateway that rejects its config stays in the list. It still counts for isEnabled
            // and still gets onResume, onPause and onDestroy, though init was never called on it.
            if (_gateways.get(i).isPaymentGatewayAvailable(cfg)) {
                // The ID passed to init comes from the config (0 when missing), while getGateway
                // matches on the gateway's own getID.
                _gateways.get(i).init(_app, activity, cfg.optInt("ID"), cfg, _callback);
            }
        }
    }

    String getChannelId() {
        return _channelId;
    }

    public boolean isEnabled() {
        return !_gateways.isEmpty();
    }

    /** The gateway with that ID, else the first: only one that is ready for service. */
    private PaymentGateway getGateway(int gwId) {
        PaymentGateway found = null;
        for (PaymentGateway gateway : _gateways) {
            if (gateway.getID() == gwId) {
                found = gateway;
                break;
            }
        }
        // Falls back to the first loaded gateway only when no ID matches, so getGateway(-1) picks
        // the first unless one reports ID -1. If that fallback is not ready the result is null,
        // even when another gateway is ready.
        if (found == null && !_gateways.isEmpty()) {
            found = _gateways.get(0);
        }
        return found != null && found.isPaymentGatewayReadyForService() ? found : null;
    }

    /**
     * Unlike getGateway there is no fallback, so an unknown ID gives false.
     */
    public boolean isGatewayAvailable(int gwId) {
        for (PaymentGateway gateway : _gateways) {
            if (gateway.getID() == gwId) {
                return gateway.isPaymentGatewayReadyForService();
            }
        }
        return false;
    }

    public void startPay(OrderInfo order) {
        // The start is reported before a gateway is chosen, so a failed order is still logged as a
        // start followed by an end with FAIL.
        AnalyticsManager.getInstance().onPaymentStart(_activity, _channelId, order.orderId, order.payAmount, order.itemId, order.itemName, order.gwId);
        PaymentGateway gateway = getGateway(order.gwId);
        // A missing or not-ready gateway, or no network for a gateway that asks for the check,
        // fails the order at once through the wrapped callback. It reports the order's gwId rather
        // than a real gateway's ID.
        if (gateway == null || (gateway.shouldCheckNetBeforePay() && !BaseUtils.isNetworkAvailable(_activity))) {
            Log.e(TAG, "No payment gateway for " + order.gwId);
            _callback.onFinished(GWConstants.FAIL, order.gwId, order);
            return;
        }
        gateway.startPay(order);
    }

    public int getCurrentPayConfirmMode() {
        PaymentGateway gateway = getGateway(-1);
        // 0 when no gateway is ready, otherwise the first gateway's mode by the -1 fallback.
        return gateway == null ? 0 : gateway.getPayConfirmMode();
    }

    public int supportOnlinePayment() {
        return getGateway(-1) == null ? 0 : 1;
    }

    /** No SMS gateway is known to this manager. */
    public int supportSmsPayment() {
        return 0;
    }

    public int checkPayCode(String orderId) {
        return -1;
    }

    /**
     * Asks the pay server about the order; the reply goes to the game through GameActivity.orderQueryCallback.
     */
    public void queryOrder(final String orderId) {
        // Read before the background task starts, so the reply goes to the activity current at the
        // call. A null reply or no activity drops it without any callback.
        final GameActivity activity = _activity;
        App.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", orderId);
                final String result = HttpUtils_2.doPost(Hosts.getOrderQueryUrl(), 5000, 15000, params);
                if (result != null && activity != null) {
                    App.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.orderQueryCallback(result);
                        }
                    });
                }
            }
        });
    }

    public void onResume() {
        for (PaymentGateway gateway : _gateways) {
            gateway.onResume();
        }
    }

    public void onPause() {
        for (PaymentGateway gateway : _gateways) {
            gateway.onPause();
        }
    }

    public void onDestroy() {
        for (PaymentGateway gateway : _gateways) {
            gateway.onDestroy();
        }
    }

    public void onNewIntent(GameActivity activity, Intent intent) {
    }

    public void onAttachedToWindow(GameActivity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onApplicationExit() {
    }
}
