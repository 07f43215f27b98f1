/*
 * Connects the game's Android activity lifecycle to a set of singleton plugin managers (account,
 * payment, ads, analytics, push, OTA, feedback, share), and exposes static entry points that the
 * native game calls through the shared s_instance. Each lifecycle callback passes the event to the
 * managers in a fixed order. While the activity is resumed, a main-looper timer ticks the ad
 * manager once a second. Payment results arrive through paymentCallback and become either JSON for
 * a web callback or a payCallback call into the game. Teardown runs once through doFinish, which
 * finish, onDestroy, or a memory trim after a long time in the background can reach.
 */
package com.obravan.app;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obravan.ISimpleEventListener;
import com.obravan.account.AccountManager;
import com.obravan.account.GameUserProfile;
import com.obravan.account.RealNameManager;
import com.obravan.config.ConfigManager;
import com.obravan.payment.IPaymentCallback;
import com.obravan.payment.OrderInfo;
import com.obravan.payment.PaymentManager;
import com.obravan.plugins.ad.ADManager;
import com.obravan.plugins.analytics.AnalyticsManager;
import com.obravan.plugins.feedback.FeedbackManager;
import com.obravan.plugins.ota.OTAManager;
import com.obravan.plugins.push.PushManager;
import com.obravan.plugins.share.ShareManager;
import com.obravan.report.Reporter;
import com.obravan.sdk.common.net.UDPUtils;
import com.obravan.sdk.common.utils.ApkUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.MobileNetworkOperators;
import com.obravan.sdk.common.utils.StrUtils;
import com.obravan.sdk.common.utils.Utils;
import com.obravan.updater.DownloadHelper;
import com.obravan.web.WebViewManager;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Abstract, so a concrete game activity extends it. s_instance, s_thirdUid, mFrameLayout, getCPID,
 * isSinglePayOrder, callGameFunction, showToast, stopGame and updateOfflineConfig are used here
 * but not declared here, so they come from BaseGame or above.
 */
public abstract class GameActivity extends BaseGame {

    /* Update User Interface Period. */
    private static final int TIMER_INTERVAL_MS = 1000;

    /**
     * Bound to the main looper, so timerRunnable always runs on the UI thread. doFinish sets it to
     * null, and onResume then skips restarting the timer.
     */
    private Handler _timerHandler;

    /**
     * Set only by onTrimMemory(TRIM_MEMORY_UI_HIDDEN) and cleared by onResume. hasHideForSeconds
     * reads it to judge how long the game has been in the background.
     */
    private boolean mUIHidden = false;
    /**
     * Long.MAX_VALUE is the "not hidden" value. With it, now minus the stamp is negative, so no
     * elapsed-time check can pass until onTrimMemory records a real time.
     */
    private long mUIHiddenTimeStamp = Long.MAX_VALUE;

    /**
     * Holds the order whose payment came back with result 4 (login expired), so it can be retried
     * after the forced relogin. Nothing in this class reads it back.
     */
    protected OrderInfo orderAfterLogin = null;

    /**
     * Reschedules itself on each run, which makes it a repeating one-second loop until
     * removeCallbacksAndMessages(null) clears the handler.
     */
    private final Runnable timerRunnable = new Runnable() {

        public void run() {
            try {
                ADManager.getInstance().onUpdate(GameActivity.this);
            } catch (Exception e) {
                Log.e("ENJOY_GAME", "Update Timer Exception => " + e.getMessage(), e);
            }
            // Reposting after the try/catch means a tick whose onUpdate throws is only logged, and
            // the loop keeps running.
            _timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL_MS);

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first so BaseGame's setup, including s_instance and the layout,
        // is in place before any manager receives this activity.
        super.onCreate(savedInstanceState);

        OTAManager.getInstance().onActivityCreate(this, savedInstanceState);
        AnalyticsManager.getInstance().onActivityCreate(this, savedInstanceState);
        AccountManager.getInstance().onActivityCreate(this, savedInstanceState);
        // Only the payment manager gets the result callback, the channel ID and the review-mode
        // flag at creation time. Results later return through paymentCallback.
        PaymentManager.getInstance().onActivityCreate(this, savedInstanceState,
                paymentCallback, getChannelID(), BaseUtils.isReviewMode(this));
        PushManager.getInstance().onActivityCreate(this, savedInstanceState);
        ADManager.getInstance().onActivityCreate(this, savedInstanceState);
        FeedbackManager.getInstance().onActivityCreate(this, savedInstanceState);
        ShareManager.getInstance().onActivityCreate(this, savedInstanceState);

        // Timer.
        _timerHandler = new Handler(Looper.getMainLooper());

        // For creator builds, an update check with the "creator" channel is posted to the UI
        // thread 500 ms after creation. checkForUpdate also saves "creator" as the user tag.
        if (ConfigManager.isCreatorGame()) {
            //
            // Load Latest Settings.
            //
            App.runOnUiThread(new Runnable() {
                public void run() {
                    checkForUpdate("creator");
                }
            }, 500);
        }

    }

    /**
     * @return Current CPID of the application
     */
    @Override
    protected String getCurrentChannelID() {
        // The channel ID reported to BaseGame is the CPID, not the channel passed to
        // PaymentManager in onCreate.
        return getCPID();
    }

    @Override
    protected int getCurrentPayConfirmMode() {
        // The pay-confirm mode and both support flags below are read live from PaymentManager on
        // every call, not cached here.
        return PaymentManager.getInstance().getCurrentPayConfirmMode();
    }

    @Override
    protected int supportOnlinePayment() {
        return PaymentManager.getInstance().supportOnlinePayment();
    }

    @Override
    protected int supportSmsPayment() {
        return PaymentManager.getInstance().supportSmsPayment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AccountManager.getInstance().onActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AccountManager.getInstance().onActivityRestart(this);
    }

    @Override
    protected void onStop() {
        // onStop notifies the account, ad, OTA, feedback and share managers. Analytics, payment
        // and push get no stop event.
        super.onStop();
        AccountManager.getInstance().onActivityStop(this);
        ADManager.getInstance().onActivityStop(this);
        OTAManager.getInstance().onActivityStop(this);
        FeedbackManager.getInstance().onActivityStop(this);
        ShareManager.getInstance().onActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ENJOY_GAME", "Game onResume.");

        // Being resumed means the UI is visible again, so the hidden state is reset. This keeps a
        // later memory trim from counting time from an earlier background period.
        mUIHidden = false;
        mUIHiddenTimeStamp = Long.MAX_VALUE;

        // All resume work sits in one try block, so if one manager throws, the managers after it
        // in the list miss this resume. The activity itself keeps running.
        try {

            if (_timerHandler != null) {
                // Clearing every pending message before posting guarantees only one timer loop.
                // Without it, two resumes with no pause between them would leave two ticks per
                // second.
                _timerHandler.removeCallbacksAndMessages(null);
                _timerHandler.postDelayed(timerRunnable, TIMER_INTERVAL_MS);
            }

            AnalyticsManager.getInstance().onActivityResume(this);
            AccountManager.getInstance().onActivityResume(this);
            ADManager.getInstance().onActivityResume(this);
            PaymentManager.getInstance().onResume();
            OTAManager.getInstance().onActivityResume(this);
            FeedbackManager.getInstance().onActivityResume(this);
            ShareManager.getInstance().onActivityResume(this);
        } catch (Exception e) {
            Log.e("ENJOY_GAME", "Game onResume error => " + e, e);
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ENJOY_GAME", "Game onPause.");

        // Game statistics are saved on every pause, not only at exit, so they survive if the
        // process is killed in the background.
        GameStatistics.updateGameStatistics();

        if (_timerHandler != null) {
            // Stopping the timer while paused means ADManager.onUpdate only runs in the
            // foreground.
            _timerHandler.removeCallbacksAndMessages(null);
        }

        try {
            AnalyticsManager.getInstance().onActivityPause(this);
            AccountManager.getInstance().onActivityPause(this);
            ADManager.getInstance().onActivityPause(this);
            PaymentManager.getInstance().onPause();
            OTAManager.getInstance().onActivityPause(this);
            FeedbackManager.getInstance().onActivityPause(this);
            ShareManager.getInstance().onActivityPause(this);
        } catch (Exception e) {
            Log.e("ENJOY_GAME", "Game onPause error => " + e, e);
            e.printStackTrace();
        }

    }

    /**
     * Guards doFinish. It can be reached from finish, onDestroy and onTrimMemory, and a normal
     * exit goes through both finish and onDestroy, so without this flag managers would be
     * destroyed and the app exit path run twice.
     */
    private boolean hasFinished = false;

    /**
     * Runs the final teardown once per instance: save statistics, kill the timer, destroy every
     * manager, then stop the game and hand off to App.reportAndExit.
     */
    private void doFinish() {
        if (hasFinished) {
            return;
        }
        hasFinished = true;

        GameStatistics.updateGameStatistics();

        // Remove Timer.
        if (_timerHandler != null) {
            _timerHandler.removeCallbacksAndMessages(null);
            // Setting the handler to null makes any later onResume on this instance skip
            // restarting the timer.
            _timerHandler = null;
        }

        // Throwable, not Exception, is caught so stopGame and App.reportAndExit still run even if
        // a manager fails with an Error during destruction.
        try {
            AnalyticsManager.getInstance().onAppExit(this);
            PaymentManager.getInstance().onDestroy();
            AccountManager.getInstance().onActivityDestroy(this);
            ADManager.getInstance().onActivityDestroy(this);
            OTAManager.getInstance().onActivityDestroy(this);
            FeedbackManager.getInstance().onActivityDestroy(this);
            ShareManager.getInstance().onActivityDestroy(this);
        } catch (Throwable e) {
            Log.e("ENJOY_GAME", "doFinish Error => " + e, e);
            e.printStackTrace();
        }

        // Runs only after every manager's destroy hook has been attempted, so exit reporting
        // happens last.
        stopGame();
        App.reportAndExit();

    }

    @Override
    public void finish() {
        Log.i("ENJOY_GAME", "Game Finish.");
        // Teardown runs before super.finish. When onDestroy follows, its own doFinish call returns
        // at once because hasFinished is already true.
        doFinish();
        super.finish();

    }

    @Override
    protected void onDestroy() {
        Log.i("ENJOY_GAME", "Game onDestroy.");
        // Covers the case where the system destroys the activity without finish being called, so
        // teardown still runs once.
        doFinish();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the account, payment and share managers receive new intents. The others never see
        // them.
        AccountManager.getInstance().onNewIntent(this, intent);
        PaymentManager.getInstance().onNewIntent(this, intent);
        ShareManager.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AccountManager.getInstance().onAttachedToWindow(this);
        PaymentManager.getInstance().onAttachedToWindow(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The payment manager gets the raw request and result codes without the activity. Account
        // and share also get this activity, so each manager must tell its own request codes apart.
        PaymentManager.getInstance().onActivityResult(requestCode, resultCode, data);
        AccountManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AccountManager.getInstance().onActivityConfigurationChanged(this, newConfig);
        ShareManager.getInstance().onActivityConfigurationChanged(this, newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AccountManager.getInstance().onActivitySaveInstanceState(this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        AccountManager.getInstance().onActivityRestoreInstanceState(this, state);
    }

    @Override
    public void onBackPressed() {
        // The back press goes to the account manager first, then the ad manager. The first one
        // that returns true consumes it, and the empty branches exist only so the default back
        // action is skipped in that case.
        if (AccountManager.getInstance().onActivityBackPressed(this)) {

        } else if (ADManager.getInstance().onActivityBackPressed(this)) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AccountManager.getInstance().onActivityRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Hands the game's callback id to GameBridge.releaseFunction, then runs the same exit flow as
     * the overload without arguments.
     */
    public static void gameExit(int callBack) {
        GameBridge.releaseFunction(callBack);
        gameExit();
    }

    public static void gameExit() {

        // Reads s_instance without a null check, so it may only be called while an activity
        // instance exists. The whole flow then runs on the UI thread.
        s_instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // AccountManager runs its exit step and answers through IExitCallback: onExit
                // continues shutdown, and onCancel leaves the game running.
                AccountManager.getInstance().doGameExit((GameActivity) (Object) s_instance, new IExitCallback() {
                    @Override
                    public void onExit(boolean isLogined) {
                        Log.d("ENJOY_GAME", "SDK Exit...");

                        // Posts back to the UI thread so payment shutdown and finishGame run
                        // there, whatever thread delivered onExit.
                        s_instance.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                PaymentManager.getInstance().onApplicationExit();
                                // The game finishes only when AccountManager.cleanUp returns 0.
                                // Any other value leaves the activity open after payment has
                                // already been told the application is exiting.
                                if (AccountManager.getInstance().cleanUp() == 0) {
                                    // Exit only Successful
                                    BaseGame.finishGame();
                                }
                            }
                        });

                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only logs: no state is changed and the game keeps running.
                        Log.d("ENJOY_GAME", "SDK Exit Cancel");
                    }

                });

            }
        });

    }

    /**
     * 启动游戏币最小数值充值，为了方便各个SDK快速充值渠道显示 提供给C++调用
     *
     * @param strOrderID 订单号
     * @param payAmount  充值金额
     * @param uidStr     第三方用户ID(可以使用uname合并作为订单号)
     * @param unameStr   渠道用户名
     * @param itemName   充值渠道名
     */
    public void sdkFastPay(String strOrderID, double payAmount,
                           String uidStr, String unameStr, String itemName,
                           String extra, String itemId, int gwId) {

        // Whether the order is single-player is decided from the order ID alone by the inherited
        // isSinglePayOrder.
        boolean isSinglePlayerOrder = isSinglePayOrder(strOrderID);

        OrderInfo order = new OrderInfo();

        // isFastPay = true is the only field that differs from sdkPay. Both copy the same
        // arguments, store extra as the token, and take sdkUID from the current third-party UID
        // rather than from a parameter.
        order.isFastPay = true;
        order.orderId = strOrderID;
        order.uidStr = uidStr;
        order.sdkUID = s_thirdUid;
        order.unameStr = unameStr;
        order.itemName = itemName;
        order.itemId = itemId;
        order.payAmount = payAmount;
        order.token = extra;
        order.isSinglePlayerOrder = isSinglePlayerOrder;
        order.gwId = gwId;

        PaymentManager.getInstance().startPay(order);
    }

    /**
     * 启动支付渠道，为了支持多个支付渠道选择，添加了四个参数 提供给C++调用
     *
     * @param strOrderID 订单号
     * @param payAmount  充值金额
     * @param uidStr     第三方用户ID(可以使用uname合并作为订单号)
     * @param unameStr   渠道用户名
     * @param itemName   充值渠道名
     * @param extra      额外字段(充值地址)
     */
    public void sdkPay(String strOrderID, double payAmount,
                       String uidStr, String unameStr, String itemName,
                       String extra, String itemId, int gwId) {

        // Same order build as sdkFastPay but with isFastPay false. The order goes to the same
        // PaymentManager.startPay.
        boolean isSinglePlayerOrder = isSinglePayOrder(strOrderID);

        OrderInfo order = new OrderInfo();

        order.isFastPay = false;
        order.orderId = strOrderID;
        order.uidStr = uidStr;
        order.sdkUID = s_thirdUid;
        order.unameStr = unameStr;
        order.itemName = itemName;
        order.itemId = itemId;
        order.payAmount = payAmount;
        order.token = extra;
        order.isSinglePlayerOrder = isSinglePlayerOrder;
        order.gwId = gwId;

        PaymentManager.getInstance().startPay(order);

    }

    /**
     * Registered with PaymentManager in onCreate, so every payment result comes through here. The
     * order's isWebOrder flag decides whether the result goes to a web page or to the game.
     */
    final IPaymentCallback paymentCallback = new IPaymentCallback() {

        @Override
        public void onFinished(final int result, final int gateway, final OrderInfo order) {
            // Web orders that have a callback get a JSON string on the UI thread. For example,
            // result 1 for order "A7" gives {"order_id":"A7","code":1}. The raw result code is
            // passed through without the game-side mapping.
            if (order.isWebOrder && order.webPaymentCallback != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resultObject = new JSONObject();
                            resultObject.put("order_id", order.orderId);
                            resultObject.put("code", result);
                            order.webPaymentCallback.complete(resultObject.toString());
                        } catch (Throwable e) {
                            Log.e("ENJOY_GAME", "WebPayment Callback Error => " + e.getMessage(), e);
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Non-web orders, and web orders without a callback, go through onPaymentCallback
                // on whatever thread delivered the result.
                onPaymentCallback(result, gateway, order);
            }
        }

    };

    /**
     * Turns PaymentManager result codes into calls to the game. Results 1 and 5 both count as
     * success, 2 becomes -9, 3 becomes -1, -3 is passed through, 4 forces a relogin, and any other
     * code sends nothing to the game. Protected, so subclasses can change the mapping.
     */
    protected void onPaymentCallback(int result, int gateway, OrderInfo order) {
        // Success sends a JSON object, not a number. For example, result 5 on gateway 3 for item
        // "gem" at 6.0 sends {"result":1,"order_id":...,"item_id":"gem","amount":6.0,"gateway":3},
        // so the game sees 1 for both success codes.
        if (result == 1 || result == 5) {
            try {
                JSONObject resultObject = new JSONObject();
                resultObject.put("result", 1);
                resultObject.put("order_id", order.orderId);
                resultObject.put("item_id", order.itemId);
                resultObject.put("amount", order.payAmount);
                resultObject.put("gateway", gateway);
                callGameFunction("payCallback", resultObject.toString());
            } catch (Exception e) {
                Log.e("ENJOY_GAME", "onPaymentCallback Error : " + e, e);
            }
        } else if (result == 2) {
            callGameFunction("payCallback", -9);

        } else if (result == 3) {
            callGameFunction("payCallback", -1);

        } else if (result == -3) {
            callGameFunction("payCallback", -3);

        } else if (result == 4) {
            // A long toast tells the player the login has expired. The game is then asked to force
            // a relogin, and the order is kept in orderAfterLogin.
            showToast("用户登录信息已过期，请重新登录。", Toast.LENGTH_LONG);
            callGameFunction("forceRelogin", "");
            orderAfterLogin = order;
        }

    }

    @SuppressWarnings("unused")
    public void validate() {
        // Marked unused because it is reached by name from outside Java. It only forwards this
        // activity to the account manager.
        AccountManager.getInstance().validate(this);
    }

    /**
     * Method to initiate SDK login. for C++
     *
     * @param customData Data ID
     */
    public void sdkLogin(String loginChannel, String sdkKey, String customData, int loginMode) {
        // Passes the login channel, SDK key, custom data and mode unchanged to
        // AccountManager.startLogin, with this activity as context.
        AccountManager.getInstance().startLogin(this, loginChannel, sdkKey, customData, loginMode);
    }

    /**
     * Method to initiate SDK gamecenter. for C++
     */
    public void sdkGameCenter() {
        AccountManager.getInstance().startGameCenter(this);
    }

    /**
     * Returns the latest known location as a JSON string. It returns "" when there is no location,
     * when the city code is negative, or when toJSONStr gives null, so callers never get null.
     */
    public static String getUserLocation() {
        String location = "";
        GEOInfo geoInfo = GEOUtils.getLatestLocation(s_instance);

        if (geoInfo != null && geoInfo.getCityCode() >= 0) {
            location = geoInfo.toJSONStr();
            if (location == null) {
                location = "";
            }
        }

        return location;
    }

    @Override
    protected String getCustomerServiceQQ() {
        @SuppressWarnings("deprecation")
        JSONObject config = ConfigManager.getConfig(this);
        // The SERVICE_QQ key in the config wins, and the superclass value is used only when the
        // key is missing. The service phone below uses the same rule with SERVICE_TEL.
        return config.optString("SERVICE_QQ", super.getCustomerServiceQQ());
    }

    @Override
    protected String getCustomerServiceTel() {
        @SuppressWarnings("deprecation")
        JSONObject config = ConfigManager.getConfig(this);
        return config.optString("SERVICE_TEL", super.getCustomerServiceTel());
    }

    /**
     * 游戏分享功能
     *
     * @param sdkKey             分享应用名称
     * @param sdkData            分享服务器
     * @param sdkOrderStr        分享玩家
     * @param uname              分享时间
     * @param customData         分享内容
     */
    public static void share(String sdkKey, String sdkData, String sdkOrderStr, String uname, String customData) {
        // Static and unchecked, so it forwards to AccountManager even when no activity exists. The
        // existing parameter notes describe the meaning of each field.
        AccountManager.getInstance().share(sdkKey, sdkData, sdkOrderStr, uname, customData);
    }

    public static int getCurrentCarrier() {
        return MobileNetworkOperators.getCurrentCarrier();
    }

    /**
     * Method to check availability of a payment gateway.
     *
     * @param gatewayId Id of the payment gateway
     * @return 1 - Available, 0 - Unavailable
     */
    public static int isPaymentGatewayAvailable(int gatewayId) {
        // The native side expects an int, so the boolean availability becomes 1 or 0. Every check
        // is also logged with its gateway ID.
        int result = PaymentManager.getInstance().isGatewayAvailable(gatewayId) ? 1 : 0;
        Log.d("ENJOY_GAME", "Check Availablity for Gateway : " + gatewayId + " => " + result);
        return result;
    }

    /*************************************************************************************/

    /**
     * 提交扩展数据 提供给C++调用
     *
     * @param uid    uid
     * @param roleid roleid
     * @param level  level
     * @param uname  uname
     * @param sname  sname
     * @param iap    iap
     */
    public static void callExtendInfoSubmit(String uid, String roleid, String level, String uname, String sname,
                                            String iap) {
        // Order matters: analytics records the sign-in first, then push gets the user bound to the
        // CPID, and only then does the account manager receive the full role data.
        AnalyticsManager.getInstance().onAccountSignIn(uid, uname);
        PushManager.getInstance().setUserInfo(s_instance, getCPID(), uid, uname);
        AccountManager.getInstance().callExtendInfoSubmit((GameActivity) s_instance, uid, roleid, level, uname, sname, iap);
    }

    /**
     * 提交扩展数据 提供给C++调用 JSON格式<br/>
     * <br/>
     * UID:用户登录的UID<br/>
     * CID：角色编号（ID为0表示查询整个用户详情）<br/>
     * LEVEL：角色等级<br/>
     * NAME: 渠道用户名称<br/>
     * SNAME: 服务器名称<br/>
     * PAY: 用户充值总额<br/>
     *
     * @param userInfoStr 扩展数据
     */
    public static void reportUserInfo(String userInfoStr) {

        // The raw user info is logged only in debug builds.
        if (App.IS_DEBUG_MODE) {
            Log.d("ENJOY_GAME", "Game reportUserInfo => " + userInfoStr);
        }

        // The shared GameUserProfile is updated from the JSON before the account manager sees the
        // same raw string, so later ad calls with profiles work on current data.
        GameUserProfile.parseAndUpdate(userInfoStr);

        AccountManager.getInstance().reportUserInfo((GameActivity) s_instance, userInfoStr);
    }

    @Override
    protected boolean isMoreGamesEnabled() {
        return AccountManager.getInstance().isMoreGamesEnabled();
    }

    /**
     * 查看更多游戏 提供给C++调用
     */
    @SuppressWarnings("unused")
    public static void viewMoreGames() {
        // Runs on the UI thread because the account manager may show UI there. It has no null
        // check on s_instance, unlike the ad bridges.
        s_instance.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AccountManager.getInstance().viewMoreGames((GameActivity) (Object) s_instance);
            }

        });

    }

    /**************************************************************************************/

    /**
     * Analytics Events.
     */

    /**
     * @param eventId Log Event
     */
    public static void logEvent(String eventId) {
        // Every analytics bridge below passes s_instance as context. None of them checks it for
        // null, so they assume an activity exists.
        AnalyticsManager.getInstance().onEvent(s_instance, eventId);
    }

    public static void logEventWithParam(String eventId, String param) {
        AnalyticsManager.getInstance().onEvent(s_instance, eventId, param);
    }

    public static void logEventWithParam(String eventId, Map<String, String> param) {
        AnalyticsManager.getInstance().onEvent(s_instance, eventId, param);
    }

    /**
     * Records rewards with achievement name, count, unit price and a currency code, all passed
     * through unchanged.
     */
    public static void logRewards(String achievement, int number, float price, int currency) {
        AnalyticsManager.getInstance().bonus(s_instance, achievement, number, price, currency);
    }

    // 玩家消耗虚拟币
    public static void logItemUse(String achievement, int number, float price) {
        AnalyticsManager.getInstance().use(s_instance, achievement, number, price);
    }

    // 玩家消耗虚拟币
    public static void logItemBuy(String achievement, int number, float price) {
        AnalyticsManager.getInstance().buy(s_instance, achievement, number, price);
    }

    public static void logStartLevelEvent(String level) {
        AnalyticsManager.getInstance().startLevel(s_instance, level);
    }

    public static void logFinishLevelEvent(String level) {
        AnalyticsManager.getInstance().finishLevel(s_instance, level);
    }

    public static void logFailLevelEvent(String level) {
        AnalyticsManager.getInstance().failLevel(s_instance, level);
    }

    /**
     * Returns true only if the UI is hidden and more than the given number of seconds have passed
     * since TRIM_MEMORY_UI_HIDDEN. For example, hidden at T and checked at T + 301000 ms with
     * seconds = 300 gives 301000 > 300000, so true; at exactly T + 300000 ms it is false. seconds
     * * 1000 is int arithmetic, so it holds for values up to 2147483.
     */
    public boolean hasHideForSeconds(int seconds) {
        if (mUIHidden) {
            long now = System.currentTimeMillis();

            long delta = now - mUIHiddenTimeStamp;

            Log.w("ENJOY_GAME", "UI HIDDEN TIME => " + (delta / 1000));

            // The comparison is strictly greater than, so the limit itself does not count as
            // expired.
            if (delta > seconds * 1000) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Log.w("ENJOY_GAME", "onTrimMemory => " + level);
        // TRIM_MEMORY_UI_HIDDEN marks the moment the game left the screen. Deeper levels are
        // checked in the else branch, so one call never does both.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            mUIHidden = true;
            mUIHiddenTimeStamp = System.currentTimeMillis();

            Log.w("ENJOY_GAME", "UI HIDDEN => " + mUIHiddenTimeStamp);
        } else if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {

            // A moderate or worse trim after more than 300 seconds in the background triggers full
            // teardown and exit. A game hidden for a shorter time is left running.
            if (hasHideForSeconds(300)) {
                Log.w("ENJOY_GAME", "onTrimMemory => Force Exit In Background.");

                // Calls doFinish directly, not finish, so the managers are destroyed and
                // App.reportAndExit runs without the activity's own finish step.
                doFinish();
            }

        }
    }

    /*************************************************************************************/
    /**
     * Ad Functions.
     */

    public static int showFloatingAd(int adType) {
        // Every ad bridge follows this pattern: -9 when there is no activity, the manager's own
        // result otherwise, and -3 when the manager throws. The int-type overloads pass a null
        // profile.
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().showFloatingAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * The string overloads parse the argument into the shared GameUserProfile and pass -1 as the
     * ad type, so the profile decides what is shown. A parse failure ends in the same -3 as a
     * manager failure.
     */
    public static int showFloatingAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().showFloatingAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Same null and exception codes as showFloatingAd. Only the manager method differs.
     */
    public static int hideFloatingAd(int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().hideFloatingAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int hideFloatingAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().hideFloatingAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * The size getters return strings. Here "" stands for no instance, a null result and an
     * exception alike, so callers cannot tell those cases apart.
     */
    public static String getBannerAdSize(int id) {
        if (s_instance == null) {
            return "";
        }
        String result;
        try {
            result = ADManager.getInstance().getBannerAdSize((GameActivity) (Object) s_instance, null, id);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Uses the profile-driven form with id -1. A null result is turned into "" so the native side
     * never gets null.
     */
    public static String getBannerAdSize(String profile) {
        if (s_instance == null) {
            return "";
        }
        String result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(profile);
            result = ADManager.getInstance().getBannerAdSize((GameActivity) (Object) s_instance, userProfile, -1);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * The position and size arguments (alignments, offsets, width, height) are passed through
     * unchanged. This overload selects the banner by id with no profile.
     */
    public static int showBannerAd(int id, int align, int valign, int xOffset, int yOffset, int width, int height,
                                   int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().showBannerAd((GameActivity) (Object) s_instance, null, id, align, valign,
                    xOffset, yOffset, width, height, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * The profile takes the place of the banner id, which is sent as -1. The layout arguments
     * still come from the caller.
     */
    public static int showBannerAd(String profile, int align, int valign, int xOffset, int yOffset, int width,
                                   int height, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(profile);
            result = ADManager.getInstance().showBannerAd((GameActivity) (Object) s_instance, userProfile, -1, align,
                    valign, xOffset, yOffset, width, height, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Closes the banner chosen by id and type. The string overload below chooses it from the
     * parsed profile.
     */
    public static int closeBannerAd(int id, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().closeBannerAd((GameActivity) (Object) s_instance, null, id, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int closeBannerAd(String profile, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(profile);
            result = ADManager.getInstance().closeBannerAd((GameActivity) (Object) s_instance, userProfile, -1, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Returns the manager's visibility result for the given id, type and check flag, or the usual
     * -9 or -3.
     */
    public static int isAdVisible(int id, int adType, int checkFlag) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().isAdVisible((GameActivity) (Object) s_instance, null, id, adType, checkFlag);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * The profile replaces the id, which is sent as -1. The ad type and check flag still come from
     * the caller.
     */
    public static int isAdVisible(String profile, int adType, int checkFlag) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(profile);
            result = ADManager.getInstance().isAdVisible((GameActivity) (Object) s_instance, userProfile, -1, adType, checkFlag);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Same "" handling as getBannerAdSize, but for native ads.
     */
    public static String getNativeAdSize(int id) {
        if (s_instance == null) {
            return "";
        }
        String result;
        try {
            result = ADManager.getInstance().getNativeAdSize((GameActivity) (Object) s_instance, null, id);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    public static String getNativeAdSize(String arg) {
        if (s_instance == null) {
            return "";
        }
        String result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().getNativeAdSize((GameActivity) (Object) s_instance, userProfile, -1);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Native ads take the same placement arguments as banners and pass them through unchanged.
     */
    public static int showNativeAd(int id, int align, int valign, int xOffset, int yOffset, int width, int height, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().showNativeAd((GameActivity) (Object) s_instance, null, id, align, valign, xOffset, yOffset, width, height, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int showNativeAd(String profile, int align, int valign, int xOffset, int yOffset, int width, int height, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(profile);
            result = ADManager.getInstance().showNativeAd((GameActivity) (Object) s_instance, userProfile, -1, align, valign, xOffset, yOffset, width, height, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int closeNativeAd(int id, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().closeNativeAd((GameActivity) (Object) s_instance, null, id, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int closeNativeAd(String arg, int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().closeNativeAd((GameActivity) (Object) s_instance, userProfile, -1, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Interstitials take only a type or a profile, with no placement arguments.
     */
    public static int showInterstitialAd(int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().showInterstitialAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int showInterstitialAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().showInterstitialAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int hideInterstitialAd(int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().hideInterstitialAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int hideInterstitialAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().hideInterstitialAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * Reward ads take only a type or a profile. What the game receives after viewing depends on
     * ADManager, not on this bridge.
     */
    public static int showRewardAd(int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().showRewardAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int showRewardAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().showRewardAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int hideRewardAd(int adType) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().hideRewardAd((GameActivity) (Object) s_instance, null, adType);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int hideRewardAd(String arg) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().hideRewardAd((GameActivity) (Object) s_instance, userProfile, -1);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * providerId is always passed through, even in the profile overload, and the result is logged
     * together with it.
     */
    public static int isAdAvailable(int adType, int providerId) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            result = ADManager.getInstance().isAdAvailable((GameActivity) (Object) s_instance, null, adType, providerId);
            Log.d("ENJOY_GAME", "isAdAvailable => " + providerId + " : " + result);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int isAdAvailable(String arg, int providerId) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            GameUserProfile userProfile = GameUserProfile.parseAndUpdate(arg);
            result = ADManager.getInstance().isAdAvailable((GameActivity) (Object) s_instance, userProfile, -1, providerId);
            Log.d("ENJOY_GAME", "isAdAvailable => " + providerId + " : " + result);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    /**
     * For Java.
     */
    public static int initAd(String providerConfig) {
        // The Java-side initialiser passes null as the global config, so only the provider config
        // reaches the manager. The config text is logged only in debug builds.
        if (s_instance == null) {
            return -9;
        }

        if (App.IS_DEBUG_MODE) {
            Log.d("ENJOY_GAME", "Provider Config => " + providerConfig);
        }

        int result;
        try {
            result = ADManager.getInstance().initAd((GameActivity) (Object) s_instance, null, providerConfig);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }
        return result;
    }

    /**
     * For C++.
     */
    public static int initAd(String globalConfig, String providerConfig) {
        // The native-side initialiser passes both config strings unchanged. Apart from that it
        // behaves like the Java-side overload.
        if (s_instance == null) {
            return -9;
        }

        if (App.IS_DEBUG_MODE) {
            Log.d("ENJOY_GAME", "Global Config => " + globalConfig);
            Log.d("ENJOY_GAME", "Provider Config => " + providerConfig);
        }

        int result;
        try {
            result = ADManager.getInstance().initAd((GameActivity) (Object) s_instance, globalConfig, providerConfig);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static int showAdUserProtocol(int providerId) {
        if (s_instance == null) {
            return -9;
        }
        int result;
        try {
            // The user protocol bridges take only a provider ID, without a profile or ad type.
            result = ADManager.getInstance().showUserProtocol((GameActivity) (Object) s_instance, providerId);
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = -3;
        }

        return result;
    }

    public static String getAdUserProtocolStatus(int providerId) {
        if (s_instance == null) {
            return "";
        }
        String result;
        try {
            // Status comes back as a string, with "" for no instance, a null result or an
            // exception.
            result = ADManager.getInstance().getUserProtocolStatus((GameActivity) (Object) s_instance, providerId);
            if (result == null) {
                result = "";
            }
        } catch (Exception e) {
            Log.e("ENJOY_AD", "AD Exception => " + e.getMessage(), e);
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Stays false until checkRealNameBindingStatus runs once, and nothing in this class sets it
     * back to false.
     */
    private boolean isNeedCheckRealName = false;
    private RealNameManager realNameManager = null;

    public boolean needCheckRealName() {
        return isNeedCheckRealName;
    }

    /**
     * Created lazily on first use and then reused for the rest of this activity's life.
     */
    public RealNameManager getRealNameManager() {
        if (realNameManager == null) {
            realNameManager = new RealNameManager();
        }
        return realNameManager;
    }

    public static void checkRealNameBindingStatus(String userJson, int status) {
        if (s_instance == null) {
            return;
        }
        // Marks that real-name checking is needed before delegating. status 1 becomes true and any
        // other value false.
        GameActivity activity = (GameActivity) s_instance;
        activity.isNeedCheckRealName = true;
        activity.getRealNameManager().checkRealNameBindingStatus(userJson, status == 1);
    }

    /**************************************************************************************/
    /* Order Query */
    public static void queryOrder(String orderId) {
        // Forwards the order ID to PaymentManager without checking it or s_instance.
        PaymentManager.getInstance().queryOrder(orderId);
    }

    /**
     * Parses the JSON and serialises it again before calling QueryOrderCallback, so only a valid
     * JSON object reaches the game. Anything else is dropped after printing the stack trace.
     */
    public void orderQueryCallback(String jsonResult) {
        Log.d("ENJOY_GAME", "Order Query Callback => " + jsonResult);
        try {
            callGameFunction("QueryOrderCallback", new JSONObject(jsonResult).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**************************************************************************************/
    /**
     * SMS Payment.
     */

    public static int checkPayCode(String orderId) {
        // Returns PaymentManager's pay-code check result for the order unchanged.
        return PaymentManager.getInstance().checkPayCode(orderId);
    }

    /**************************************************************************************/
    /**
     * OTA.
     */

    public static int checkForUpdate(String channel) {
        // Saves the channel as the user tag before asking the OTA manager, so the tag is stored
        // even if the update check fails. The result is the OTA manager's return value.
        int result;
        Log.d("ENJOY_GAME", "Checking for Update => [" + channel + "]");
        Utils.saveUserTag(s_instance, channel);
        result = OTAManager.getInstance().checkForUpdate((GameActivity) (Object) s_instance, channel);
        return result;
    }

    /**************************************************************************************/
    /**
     * Game WebView.
     */

    public int openWebView(String url, int position) {
        // Returns -1 when game WebViews are turned off. Otherwise the new view is added to the
        // shared frame layout at the given position, and its id comes from WebViewManager.
        if (!WebViewManager.getInstance().isEnabled()) {
            Log.e("ENJOY_GAME", "GameWebView Disabled.");
            return -1;
        }
        return WebViewManager.getInstance().createGameWebView(this, mFrameLayout, position, url);
    }

    public void closeWebView(int viewId) {
        if (!WebViewManager.getInstance().isEnabled()) {
            Log.e("ENJOY_GAME", "GameWebView Disabled.");
            return;
        }
        // Any id of zero or less removes all game WebViews, while a positive id removes only that
        // one.
        if (viewId <= 0) {
            WebViewManager.getInstance().removeAllGameWebViews(this);
        } else {
            WebViewManager.getInstance().removeGameWebView(this, viewId);
        }

    }

    public static int initGameWebView() {
        if (s_instance == null) {
            return -1;
        }
        // Only posts initialisation to the UI thread with the application context. The method
        // returns 1 at once, before init has run.
        s_instance.runOnUiThread(new Runnable() {
            public void run() {
                WebViewManager.getInstance().init(GameApplication.getInstance());
            }
        });

        return 1;
    }

    public static int isGameWebViewEnabled() {
        if (s_instance == null) {
            return -1;
        }
        return WebViewManager.getInstance().isEnabled() ? 1 : 0;
    }

    public static int launchWebView(String url, int position) {
        if (s_instance == null) {
            return -1;
        }

        // launchWebView and removeWebView are static wrappers that send native calls to the
        // current activity's instance methods.
        return ((GameActivity) (Object) s_instance).openWebView(url, position);
    }

    public static void removeWebView(int viewId) {
        if (s_instance == null) {
            return;
        }

        ((GameActivity) (Object) s_instance).closeWebView(viewId);
    }

    /**
     * The static cache path calls below do not need an activity and do not check s_instance. They
     * only log and forward the search path.
     */
    public static void addSearchPathToWebViewCache(String searchPath) {
        Log.d("ENJOY_GAME", "addSearchPathToWebViewCache => " + searchPath);
        WebViewManager.getInstance().addPathToStaticCache(searchPath);
    }

    public static void removeSearchPathFromWebViewCache(String searchPath) {
        Log.d("ENJOY_GAME", "removeSearchPathFromWebViewCache => " + searchPath);
        WebViewManager.getInstance().removePathFromStaticCache(searchPath);
    }

    public static void clearWebViewSearchPath() {
        Log.d("ENJOY_GAME", "clearWebViewSearchPath");
        WebViewManager.getInstance().clearStaticCachePath();
    }

    public static void clearWebCache() {
        if (s_instance == null) {
            return;
        }
        // Runs on the UI thread because a WebView must be created there. Every error is caught and
        // logged.
        s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The manager's own cache is cleared only when caching is enabled. The
                    // temporary WebView clearing below always runs.
                    if (WebViewManager.getInstance().isCacheEnabled()) {
                        WebViewManager.getInstance().clearCache();
                    }

                    // clearCache(true) on a throwaway WebView clears the app-wide WebView cache
                    // including disk files. The view is destroyed straight after because it is
                    // never shown.
                    WebView webView = new WebView(s_instance);// 创建一个空的WebView
                    webView.clearCache(true);// 清除缓存
                    webView.destroy();// 销毁

                } catch (Throwable e) {
                    Log.e("ENJOY_GAME", "clearWebCache error => " + e.getMessage(), e);
                }
            }
        });

    }

    /**************************************************************************************/
    /**
     * Feedback.
     */

    public static int isFeedbackEnabled() {
        // The feedback and share bridges return -1 when there is no activity. The enabled checks
        // return 1 or 0.
        if (s_instance == null) {
            return -1;
        }
        return FeedbackManager.getInstance().isEnabled() ? 1 : 0;
    }

    public static int launchFeedback(String orientation, String type, String extraData, String uid) {
        if (s_instance == null) {
            return -1;
        }
        // Orientation, type, extra data and uid are passed unchanged. The return value is
        // FeedbackManager's.
        return FeedbackManager.getInstance().launchFeedback((GameActivity) (Object) s_instance, orientation, type, extraData, uid);
    }

    public static int getFeedbackUnreadCount() {
        if (s_instance == null) {
            return -1;
        }
        return FeedbackManager.getInstance().getUnreadMessageCount((GameActivity) (Object) s_instance);
    }

    public static void updateFeedbackUnreadCount(int count) {
        // Sends the unread count to the game as a decimal string, for example 3 becomes "3".
        callGameFunction("updateFeedbackUnreadCount", String.valueOf(count));
    }

    /**************************************************************************************/
    /**
     * Share.
     */


    public static int isShareEnabled() {
        if (s_instance == null) {
            return -1;
        }
        return ShareManager.getInstance().isEnabled() ? 1 : 0;
    }

    public static int launchShare(String channel, String orientation, String params, String callback) {
        if (s_instance == null) {
            return -1;
        }
        // The callback is passed as a string to ShareManager along with the channel, orientation
        // and params. This bridge does not interpret it.
        return ShareManager.getInstance().launchShare((GameActivity) (Object) s_instance, channel, orientation, params, callback);
    }

    public static int isUserBindEnabled(String channel) {
        if (s_instance == null) {
            return -1;
        }
        // Returns the share manager's own int for whether binding is possible on the channel, or
        // -1 with no activity.
        return ShareManager.getInstance().isUserBindEnabled((GameActivity) (Object) s_instance, channel);
    }

    public static int launchUserBind(String channel, String orientation) {
        if (s_instance == null) {
            return -1;
        }
        return ShareManager.getInstance().launchUserBind((GameActivity) (Object) s_instance, channel, orientation);
    }

    /**************************************************************************************/

    /**
     * Channel Update.
     */

    public static int checkForChannelUpdate() {
        if (s_instance == null) {
            return -1;
        }
        // Returns 1 once the account manager has been asked to check for an update. That is not
        // the result of the check.
        AccountManager.getInstance().checkForUpdate((GameActivity) (Object) s_instance);
        return 1;
    }

    /**************************************************************************************/
    /**
     * Download/Install internal APK.
     */
    public static int downloadAndInstallApp(final String dlLink, final String fileName, String savePath, int callbackType) {

        // Returns -1 when there is no activity or when the link or file name is empty. savePath is
        // not checked here.
        if (s_instance == null) {
            return -1;
        }
        if (TextUtils.isEmpty(dlLink) || TextUtils.isEmpty(fileName)) {
            return -1;
        }

        ISimpleEventListener callback = null;
        // Only callbackType 1 creates a listener. Any other value starts the download with a null
        // callback, so the game gets no progress or result events.
        if (callbackType == 1) {
            // Callback interface for Cocos.
            callback = new ISimpleEventListener() {
                @Override
                public void onEvent(int event, String extra) {
                    // The event is sent as "fileName,event" with ",extra" appended only when extra
                    // is non-empty. For example, file "a.apk", event 2 and extra "50" give
                    // "a.apk,2,50".
                    String callbackResult = fileName + "," + event;
                    if (!TextUtils.isEmpty(extra)) {
                        callbackResult += "," + extra;
                    }
                    callGameFunction("downloadAndInstallAppCallback", callbackResult);
                }
            };
        }

        return DownloadHelper.downloadAndInstallApp((GameActivity) (Object) s_instance, dlLink, fileName, savePath, callback);

    }

    public static int installApp(final String apkPath) {
        if (s_instance == null) {
            return -1;
        }
        if (TextUtils.isEmpty(apkPath)) {
            return -1;
        }

        // Maps the boolean result to 1 or 0, with -1 kept for no activity or an empty path.
        return ApkUtils.installApk(s_instance, apkPath) ? 1 : 0;
    }

    public static int unInstallApp(String packageName) {
        if (s_instance == null) {
            return -1;
        }
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }
        // Same code scheme as installApp: -1 for no activity or an empty package name, otherwise 1
        // or 0.
        return ApkUtils.unInstallApp(s_instance, packageName) ? 1 : 0;
    }

    /**************************************************************************************/

    public FrameLayout getFrameLayout() {
        // Gives plugins access to the inherited root layout, the same one game WebViews are added
        // to.
        return mFrameLayout;
    }

    /**
     * C++ Call.
     */
    public static int checkRealNameAuth(String usreInfo) {
        // These account bridges cast s_instance and delegate at once. They rely on an activity
        // existing.
        return AccountManager.getInstance().checkRealNameAuth((GameActivity) s_instance, usreInfo);
    }

    public static int startRealNameAuth(String usreInfo) {
        return AccountManager.getInstance().startRealNameAuth((GameActivity) s_instance, usreInfo);
    }

    public static int onUserAgreeProtocol(String usreInfo) {
        return AccountManager.getInstance().onUserAgreeProtocol((GameActivity) s_instance, usreInfo);
    }

    public static int unregisterAccount(int channelId, String channelTag, String channelUid, String userInfo) {
        // Channel id, tag, channel uid and user info are passed unchanged with the current
        // activity.
        return AccountManager.getInstance().unregisterAccount((GameActivity) s_instance, channelId, channelTag, channelUid, userInfo);
    }

    /**
     * Returns 1 when the event is handled and 0 only when data cannot be parsed. reportType 1
     * becomes true for Reporter, and any other value false.
     */
    public static int reportEvent(int reportType, int eventId, String data) {
        if (App.IS_DEBUG_MODE) {
            Log.d("ENJOY_GAME", "Game ReportEvent => " + reportType + " : " + eventId + " >> " + data);
        }

        // With no data, the event is reported without a payload.
        if (StrUtils.isEmpty(data)) {
            Reporter.report(reportType == 1, eventId);
        } else {
            Object json;
            try {
                // A JSON object or array is reported as its parsed value. Other valid JSON, such
                // as "42" or "\"x\"", parses but is not reported, and the method still returns 1.
                json = new JSONTokener(data).nextValue();
                if (json instanceof JSONObject) {
                    Reporter.report(reportType == 1, eventId, (JSONObject) json);
                } else if (json instanceof JSONArray) {
                    Reporter.report(reportType == 1, eventId, (JSONArray) json);
                }
            } catch (Exception e) {
                Log.e("ENJOY_GAME", "Report Event Error => " + data, e);
                e.printStackTrace();
                return 0;
            }
        }
        return 1;
    }

    /**
     * Builds a JSON summary of the game, device and support contacts for the native side. It
     * returns "" on any error.
     */
    @SuppressWarnings("deprecation")
    public static String getGameInfo() {
        try {
            JSONObject info = new JSONObject();
            JSONObject config = ConfigManager.getConfig(s_instance);

            String serviceTel = config.optString("SERVICE_TEL");
            String serviceQQ = config.optString("SERVICE_QQ");
            String serviceWX = config.optString("SERVICE_WX");
            String serviceTime = config.optString("SERVICE_TIME");
            // Each support field is added only when it is non-empty, so the game should treat
            // missing keys as "not configured".
            if (!TextUtils.isEmpty(serviceTel)) {
                info.put("service_tel", serviceTel);
            }
            if (!TextUtils.isEmpty(serviceQQ)) {
                info.put("service_qq", serviceQQ);
            }
            if (!TextUtils.isEmpty(serviceWX)) {
                info.put("service_wx", serviceWX);
            }
            if (!TextUtils.isEmpty(serviceTime)) {
                info.put("service_time", serviceTime);
            }

            // GAME_INFO with OBRAVAN_CPID and GAME_ID is required. getJSONObject and getString
            // throw when they are missing, and the catch then makes the whole method return "".
            JSONObject gameInfo = config.getJSONObject("GAME_INFO");
            String cpid = gameInfo.getString("OBRAVAN_CPID");
            String game_id = gameInfo.getString("GAME_ID");

            info.put("cpid", cpid);
            info.put("game_id", game_id);
            String channelCode = gameInfo.optString("CHANNEL_CODE");
            if (!TextUtils.isEmpty(channelCode)) {
                info.put("channel_code", channelCode);
            }
            info.put("game_name", BaseUtils.getAppName(s_instance));
            info.put("package_name", BaseUtils.getPackageName(s_instance));
            info.put("version_code", BaseUtils.getVersionCode(s_instance));
            info.put("version_name", BaseUtils.getVersionName(s_instance));
            // The os field is always the fixed value "a". os_v, device and app fields come from
            // BaseUtils at call time.
            info.put("os", "a");
            info.put("os_v", BaseUtils.getOsVersion());
            info.put("device_id", BaseUtils.getDid(s_instance));
            info.put("device_model", BaseUtils.getModel());
            info.put("device_brand", BaseUtils.getBrand());
            // ads_enabled only means an AD section exists in the config. payment_enabled is asked
            // from PaymentManager.
            info.put("ad_enabled", config.has("AD"));
            info.put("payment_enabled", PaymentManager.getInstance().isEnabled());

            // The offline config refresh is scheduled 100 ms later, and only when the info was
            // built without error, because the schedule comes after every throwing call.
            App.schedule(new Runnable() {
                @Override
                public void run() {
                    updateOfflineConfig();
                }
            }, 100);

            return info.toString();
        } catch (Exception e) {
            Log.e("ENJOY_GAME", "getGameInfo Error => " + e, e);
            e.printStackTrace();
        }
        return "";
    }

    public static int getUDPFlag() {
        // Returns the UDPUtils access flag as it is when called, with no activity needed.
        return UDPUtils.UDP_ACCESS_FLAG;
    }

    public static int getInstallParams(String platform) {
        // Casts s_instance and forwards the platform name to ShareManager, returning its int
        // result.
        return ShareManager.getInstance().getInstallParams((GameActivity) s_instance, platform);
    }

}
