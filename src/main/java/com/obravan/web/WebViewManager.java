/*
 * Lazily created singleton that manages in-app web views layered over the Cocos2d-x game view.
 * init runs at most once per process and enables the feature only in the main process, on OS
 * version 23 or later, and when config does not switch it off. createGameWebView hands out an id
 * at once and builds the view later on the UI thread, storing it in gameWebViews. Removal drops
 * the map entry, tears the view down on the UI thread, returns focus to the GL view and reports
 * event 3 to the game through webViewCallBack. Each view gets its own JSApi, through which page
 * script can close the view, start a payment or clear caches.
 */
package com.obravan.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.payment.OrderInfo;
import com.obravan.payment.PaymentManager;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.PrefUtil;
import com.obravan.web.jsbridge.JSCallbackHandler;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class WebViewManager {

    private static final String TAG = "ENJOY_GAME";

    private static WebViewManager _instance;

    /**
     * Set at the start of init, before any check, so a second call returns 0 even when the first
     * call left the feature disabled.
     */
    private boolean isInited = false;

    /**
     * Becomes true only after GameWebViewManager.init and map creation succeed, and it gates
     * create, get, remove and removeAll.
     */
    private boolean isEnabled = false;

    private boolean isDebugMode = false;

    /**
     * Keeps 2 when config is absent or lacks CACHE_MODE; isCacheEnabled treats any positive value
     * as on.
     */
    private int cacheMode = 2;

    /**
     * Keyed by the ids from webViewIndex, and null until init succeeds.
     */
    private SparseArray<GameWebView> gameWebViews;

    /**
     * Starts at 1, so ids are positive and never collide with the -1 returned when disabled.
     */
    private int webViewIndex = 1;

    public static WebViewManager getInstance() {
        if (_instance == null) {
            _instance = new WebViewManager();
        }

        return _instance;
    }

    /**
     * Returns 0 for a null app, a repeat call, or a rejection by the process, OS or config check,
     * and 1 otherwise, even when an exception left the feature off. isEnabled is therefore the
     * real success signal.
     */
    public int init(GameApplication app) {
        if (app == null || isInited) {
            return 0;
        }

        isInited = true;

        if (!BaseUtils.isMainProcess(app)) {
            Log.w(TAG, "GameWebView disabled => not main process");
            return 0;
        }

        if (BaseUtils.getOsVersion() < 23) {
            Log.w(TAG, "GameWebView disabled => too old os version: " + BaseUtils.getOsVersion());
            return 0;
        }

        Log.d(TAG, "GameWebView Initializing...");

        try {
            final JSONObject config = ConfigManager.getConfig(app).optJSONObject("GAME_WEBVIEW");
            if (config != null) {
                // Since the fallback is "1", only an explicit "0" disables the feature.
                if ("0".equals(config.optString("ENABLED", "1"))) {
                    Log.w(TAG, "GameWebView disabled in config.");
                    return 0;
                } else {
                    // A non-numeric CACHE_MODE throws NumberFormatException, which the Throwable
                    // catch absorbs, leaving isEnabled false.
                    cacheMode = Integer.parseInt(config.optString("CACHE_MODE", "2"));
                    isDebugMode = "1".equals(config.optString("DEBUG_MODE", "0"));
                }
            } else {
                // Without a GAME_WEBVIEW block, debug mode follows App.IS_DEBUG_MODE and cacheMode
                // stays 2.
                isDebugMode = App.IS_DEBUG_MODE;
            }

            Log.d(TAG, "GameWebView Cache Mode => " + cacheMode);
            Log.d(TAG, "GameWebView Debug Mode => " + isDebugMode);

            GameWebViewManager.init(app, cacheMode, isDebugMode);

            gameWebViews = new SparseArray<>();

            isEnabled = true;
        } catch (Throwable e) {
            Log.e(TAG, "GAME_WEBVIEW Init Error => " + e.getMessage(), e);
            e.printStackTrace();
        }

        Log.d(TAG, "GameWebView Init Finished => " + isEnabled);

        return 1;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isCacheEnabled() {
        return isEnabled && cacheMode > 0;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Returns the id synchronously, while the view is created, stored and loaded later on the UI
     * thread. A getGameWebView call right after this may therefore return null. The first two
     * calls return 1 and 2. A blockFlag of 1 sizes the view to wrap content, and any other value
     * fills the container. A null rootContainer still creates and loads the view but never
     * attaches it.
     */
    public int createGameWebView(final GameActivity gameActivity, final ViewGroup rootContainer, final int blockFlag, final String url) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return -1;
        }

        final int webViewId = webViewIndex++;

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GameWebView webView = GameWebViewManager.createGameWebView(gameActivity, webViewId);
                gameWebViews.put(webViewId, webView);

                Log.d(TAG, "Create webview => " + webView.getId());

                View.OnKeyListener keyListener = new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the back key is handled here; every other key is returned
                        // unconsumed.
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return false;
                        }

                        // Acts only on ACTION_DOWN but returns true for the matching key-up too,
                        // so neither back event reaches the activity.
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                final String[] items = new String[]{"确定", "取消"};
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(gameActivity);
                                alertDialogBuilder.setTitle("确定退出？");
                                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only the first item removes the view; the second item
                                        // just dismisses the dialog.
                                        if (i == 0) {
                                            Log.d(TAG, "Remove WebView => " + webView.getId());
                                            removeGameWebView(gameActivity, webView.getId());
                                        }
                                    }
                                });
                                alertDialogBuilder.create().show();
                            }
                        }

                        return true;
                    }
                };

                // The same listener is set through GameWebView's dispatch hook and as the standard
                // key listener, and the focus flags let the view receive key events.
                webView.setDispatchKeyListener(keyListener);
                webView.setOnKeyListener(keyListener);
                webView.setFocusable(true);
                webView.setFocusableInTouchMode(true);
                // The JSApi is bound to this one view, so its exit and cache calls act on this
                // view and not on others.
                webView.addJavascriptObject(new JSApi(gameActivity, webView), null);
                if (rootContainer != null) {
                    FrameLayout.LayoutParams layoutParams;
                    if (blockFlag == 1) {
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    rootContainer.addView(webView, layoutParams);
                }

                webView.loadUrl(url);
                // Taking focus lets the back-key listener receive the next key presses.
                webView.requestFocus();
            }
        });

        return webViewId;
    }

    /**
     * Returns null when the feature is disabled, the id is unknown, or the creation runnable has
     * not run yet.
     */
    public GameWebView getGameWebView(int webViewId) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return null;
        }

        return gameWebViews.get(webViewId);
    }

    /**
     * The map entry is deleted before the activity and parent checks. A null activity or an
     * unattached view therefore drops the entry without teardown or a game callback, and a second
     * call logs the view as missing.
     */
    public void removeGameWebView(Activity activity, final int webViewId) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return;
        }

        final GameWebView gameWebView = gameWebViews.get(webViewId);
        if (gameWebView == null) {
            Log.e(TAG, "GameWebView is not exists => " + webViewId + " / " + gameWebViews.size());

            // Lists the remaining keys so a log shows which ids still exist.
            for (int i = 0, size = gameWebViews.size(); i < size; i++) {
                int key = gameWebViews.keyAt(i);
                Log.e(TAG, "GameWebView => " + i + " : key = " + key + " " + (gameWebViews.get(key) != null));
            }

            return;
        }

        gameWebViews.delete(webViewId);

        if (activity == null) {
            Log.e(TAG, "Activity is null => " + webViewId);
            return;
        }

        final ViewGroup parent = (ViewGroup) gameWebView.getParent();
        if (parent == null) {
            Log.e(TAG, "GameWebView's Parent is null => " + webViewId);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading a blank page and stopping before detaching halts page activity, and
                // pending handler messages are cleared before destroy runs.
                gameWebView.loadUrl("about:blank");
                gameWebView.stopLoading();

                if (gameWebView.getHandler() != null) {
                    gameWebView.getHandler().removeCallbacksAndMessages(null);
                }
                gameWebView.removeAllViews();

                parent.removeView(gameWebView);

                gameWebView.setWebChromeClient(null);
                gameWebView.setWebViewClient(null);
                gameWebView.setTag(null);
                gameWebView.clearHistory();
                gameWebView.destroy();

                // Hands input focus back to the game's GL view once the web view is gone.
                Cocos2dxGLSurfaceView.getInstance().requestFocus();

                JSONObject params = new JSONObject();
                try {
                    params.put("id", webViewId);
                    // Event 3 with the view id lets the game match the closure to the id it got
                    // from createGameWebView.
                    params.put("event", 3);
                    GameActivity.callGameFunction("webViewCallBack", params.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Detaches every stored view from its parent and empties the map on the UI thread. Unlike
     * removeGameWebView, it loads no blank page, destroys nothing, moves no focus and sends no
     * webViewCallBack.
     */
    public void removeAllGameWebViews(Activity activity) {
        if (!isEnabled) {
            Log.e(TAG, "GameWebView Disabled.");
            return;
        }

        if (activity == null) {
            Log.e(TAG, "Activity is null!");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0, size = gameWebViews.size(); i < size; i++) {
                        int key = gameWebViews.keyAt(i);
                        GameWebView webView = gameWebViews.get(key);
                        ViewGroup parent = (ViewGroup) webView.getParent();
                        if (parent == null) {
                            Log.w(TAG, "GameWebview's Parent is null => " + key);
                        } else {
                            parent.removeView(webView);
                        }
                    }
                    gameWebViews.clear();
                } catch (Exception e) {
                    Log.e(TAG, "GameWebView removeAllGameWebViews Error => " + e.getMessage(), e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This and the next three methods delegate straight to GameWebViewManager without checking
     * isEnabled.
     */
    public void clearCache() {
        GameWebViewManager.clearCache();
    }

    public void addPathToStaticCache(String path) {
        GameWebViewManager.addPathToStaticCache(path);
    }

    public void removePathFromStaticCache(String path) {
        GameWebViewManager.removePathFromStaticCache(path);
    }

    public void clearStaticCachePath() {
        GameWebViewManager.clearStaticCachePath();
    }

    /**
     * Methods marked JavascriptInterface are callable from page script, and each one posts its
     * view or payment work to the game activity's UI thread.
     */
    class JSApi {

        private GameActivity gameActivity;
        private GameWebView webView;

        public JSApi(GameActivity activity, GameWebView gameWebView) {
            gameActivity = activity;
            webView = gameWebView;
        }

        @JavascriptInterface
        public String exitGame(Object param) {
            Log.d(TAG, "exitGame called = " + param);

            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // removeGameWebView posts its teardown to the UI thread again, so the view
                        // is destroyed one posting later.
                        removeGameWebView(gameActivity, webView.getId());
                    } catch (Exception e) {
                        Log.e(TAG, "GameWebView Handler Exit Error => " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            });

            return "1";
        }

        @JavascriptInterface
        public void startPay(Object params, JSCallbackHandler onPaymentHandler) {
            // The payload carries the access token, so it is not logged
            Log.d(TAG, "startPay called");

            Exception exception = null;
            try {
                JSONObject objContent = new JSONObject(params.toString());

                final OrderInfo orderInfo = new OrderInfo();
                orderInfo.isFastPay = false;
                orderInfo.orderId = objContent.getString("order_id");
                orderInfo.sdkUID = GameActivity.s_thirdUid;
                orderInfo.uidStr = objContent.getString("uid");
                orderInfo.unameStr = objContent.getString("username");
                orderInfo.itemName = objContent.getString("product_name");
                orderInfo.itemId = objContent.getString("product_id");
                orderInfo.payAmount = objContent.getDouble("amount");
                orderInfo.token = objContent.getString("token");
                orderInfo.isWebOrder = true;
                orderInfo.webPaymentCallback = onPaymentHandler;

                // The token is stored on the calling thread before the payment is posted, so it is
                // saved even if startPay later fails.
                PrefUtil.setAccessToken(gameActivity.getApplicationContext(), orderInfo.token);

                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentManager.getInstance().startPay(orderInfo);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "GameWebView Handler startPay Error => " + e.getMessage(), e);
                exception = e;
            } finally {
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public String clearCache(Object params) {
            Log.d(TAG, "clearCache called = " + params);

            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GameWebViewManager.clearCache();
                        webView.clearCache(true);
                    } catch (Exception e) {
                        Log.e(TAG, "GameWebView Handler clearCache Error => " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                }
            });

            return "1";
        }
    }
}
