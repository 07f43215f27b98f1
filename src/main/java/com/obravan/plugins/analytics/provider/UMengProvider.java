/*
 * Forwards the game's analytics calls to the UMeng SDK, mostly as direct passthroughs to
 * UMGameAgent. Setup runs in two steps: onApplicationCreate reads the app id from config and
 * pre-initializes UMeng, then onPreloadAsync runs the full init once, guarded by isInit.
 * onActivityCreate calls onPreloadAsync itself, so init has been attempted before the activity is
 * registered with UMGameAgent. appId and cpId are stored by the first step and reused by the
 * second. Payment callbacks become custom events carrying a string map, and a successful payment
 * end also reports a pay record.
 */
package com.obravan.plugins.analytics.provider;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;
import com.obravan.plugins.analytics.IAnalyticsProvider;
import com.obravan.sdk.common.utils.BaseUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 友盟统计 上报Provider
 */
public class UMengProvider implements IAnalyticsProvider {
    private static final String TAG = "ENJOY_ANALYTICS";
    /**
     * Both stay empty until onApplicationCreate succeeds; onPreloadAsync passes whatever they hold
     * at that moment to UMConfigure.init.
     */
    private String appId = "";
    private String cpId = "";

    // 是否已经初始化
    private boolean isInit = false;

    @Override
    public void onApplicationCreate(Application app, JSONObject config) {
        try {
            // Expects config shaped like {"CONFIG": {"APP_ID": ...}}; a missing key throws
            // JSONException, which, like any other failure in this block, is rethrown as
            // IllegalArgumentException so the error reaches the caller instead of being swallowed.
            JSONObject c = config.getJSONObject("CONFIG");
            this.appId = c.getString("APP_ID");
            this.cpId = BaseUtils.getCPID(app);
            UMConfigure.preInit(app, this.appId, this.cpId);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalArgumentException("UMeng Analytics Provider Config Error!");
        }
    }

    @Override
    public void onPreloadAsync() {
        if (this.isInit) {
            return;
        }

        // The flag is set before init runs, so later calls, such as the one from onActivityCreate,
        // return at once even if init threw; init takes GameApplication.getInstance() rather than
        // a passed-in context.
        this.isInit = true;
        UMConfigure.init(GameApplication.getInstance(), this.appId, this.cpId, UMConfigure.DEVICE_TYPE_PHONE, null);

        // 自动统计页面
        UMGameAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "UMeng Initialized => " + this.appId + " : " + this.cpId);
        }
    }

    @Override
    public void onActivityCreate(final Activity activity, final Bundle savedInstanceState) {
        // Runs the one-time init here too, so the SDK init has been attempted before
        // UMGameAgent.init even when onPreloadAsync was never called first.
        this.onPreloadAsync();

        UMGameAgent.init(activity);
    }

    @Override
    public void onActivityResume(final Activity activity) {
        UMGameAgent.onResume(activity);
    }

    @Override
    public void onActivityPause(final Activity activity) {
        UMGameAgent.onPause(activity);
    }

    @Override
    public void onAppExit(Activity activity) {
        UMGameAgent.onKillProcess(GameApplication.getInstance());
    }

    @Override
    public void onEvent(Activity activity, String eventType) {
        // Logged on every call, unlike the init message, which only appears in debug mode.
        Log.d(TAG, "UMeng onEvent => " + eventType);

        UMGameAgent.onEvent(activity, eventType);
    }

    @Override
    public void onEvent(Activity activity, String eventType, String eventParam) {
        Log.d(TAG, "UMeng onEvent => " + eventType + " = " + eventParam);
        UMGameAgent.onEvent(activity, eventType, eventParam);
    }

    @Override
    public void onEvent(Activity activity, String eventId, Map<String, String> eventParams) {
        // This overload logs nothing and hands the map to UMeng unchanged.
        UMGameAgent.onEvent(activity, eventId, eventParams);
    }

    @Override
    public void bonus(Activity activity, String axamount, int axpayId, float number, int i) {
        UMGameAgent.bonus(axamount, axpayId, number, i);
    }

    @Override
    public void use(Activity activity, String item, int number, float price) {
        UMGameAgent.use(item, number, price);
    }

    @Override
    public void buy(Activity activity, String item, int number, float price) {
        UMGameAgent.buy(item, number, price);
    }

    @Override
    public void startLevel(Activity activity, String level) {
        Log.d(TAG, "UMeng startLevel => " + level);
        UMGameAgent.startLevel(level);
    }

    @Override
    public void finishLevel(Activity activity, String level) {
        Log.d(TAG, "UMeng finishLevel => " + level);

        UMGameAgent.finishLevel(level);
    }

    @Override
    public void failLevel(Activity activity, String level) {
        Log.d(TAG, "UMeng failLevel => " + level);

        UMGameAgent.failLevel(level);
    }

    @Override
    public void reportError(Application context, String error) {
        UMGameAgent.reportError(context, error);
    }

    @Override
    public void onAccountSignIn(String accountId, String authType) {
        Log.d(TAG, "UMeng onAccountSignIn => " + accountId + " : " + authType);

        // Only accountId reaches UMeng; authType is only written to the log.
        UMGameAgent.onProfileSignIn(accountId);
    }

    @Override
    public void onAccountSignOut() {
        UMGameAgent.onProfileSignOff();
    }

    @Override
    public void onPaymentStart(Activity activity, String appId, String transno, double total_fee,
                               String itemId, String itemName, int paytype) {
        Log.d(TAG, "UMeng onPaymentStart => " + transno);

        // Key "cpid" is filled from the appId parameter, which shadows the field of the same name,
        // not from this.cpId; amounts go through String.valueOf, so a total_fee of 6 is sent as
        // "6.0".
        Map<String, String> b = new HashMap<>();
        b.put("cpid", appId);
        b.put("amount", String.valueOf(total_fee));
        b.put("itemid", itemId);
        b.put("paytype", String.valueOf(paytype));
        b.put("itemname", itemName);
        UMGameAgent.onEvent(activity, "payment_start", b);
    }

    @Override
    public void onPaymentEnd(Activity activity, String appId, String transno, double total_fee,
                             String itemId, String itemName, int paytype, int isSuccess) {
        Log.d(TAG, "UMeng onPaymentEnd => " + transno + " : " + isSuccess);

        Map<String, String> b = new HashMap<>();
        b.put("cpid", appId);
        b.put("amount", String.valueOf(total_fee));
        b.put("itemid", itemId);
        b.put("itemname", itemName);
        b.put("paytype", String.valueOf(paytype));
        b.put("result", String.valueOf(isSuccess));
        UMGameAgent.onEvent(activity, "payment_end", b);

        // 上报付费消耗信息
        if (isSuccess == 0) {
            // An isSuccess of 0 counts as success here; any other value sends only the payment_end
            // event. The pay call gets total_fee in two positions with a count of 1.
            UMGameAgent.pay(total_fee, itemId, 1, total_fee, paytype);
        }
    }
}
