/*
 * The single bridge object splits the method string into a namespace and a method name, looks up
 * the object registered under that namespace, and invokes its matching annotated method by
 * reflection. Synchronous methods return text to the page directly; asynchronous ones get a
 * handler that later runs the page's callback function on the UI thread.
 */
package com.obravan.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obravan.web.jsbridge.JSCallbackHandler;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's WebView. Pages call the Java objects added with addJavascriptObject through
 * window._gamebridge.call("namespace.method", "{\"data\":..., \"_cb\":\"jsFunction\"}"): a method
 * (Object) answers at once; a method (Object, JSCallbackHandler) answers later by calling the
 * page's function _cb with its result.
 */
public class GameWebView extends WebView {
    private static final String TAG = "ENJOY_GAME";

    private final Map<String, Object> javascriptObjects = new HashMap<>();
    private OnKeyListener dispatchKeyListener;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public GameWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        // Only this view is exposed to the page; registered objects are reached through call and
        // are not added to the page themselves.
        addJavascriptInterface(this, "_gamebridge");
    }

    public void setDispatchKeyListener(OnKeyListener listener) {
        dispatchKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The listener sees each key event first; returning true consumes it, so the WebView never
        // receives it.
        if (dispatchKeyListener != null && dispatchKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace maps to the empty key, which call uses for a method name without a dot;
        // registering again under the same namespace replaces the earlier object.
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /** The page's entry point; returns the result of a synchronous call, else null. */
    @JavascriptInterface
    public String call(String method, String argsJson) {
        // The last dot splits the name: "a.b.share" targets namespace "a.b" and method "share",
        // and "share" alone targets the empty namespace.
        int dot = method.lastIndexOf('.');
        Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
        String name = method.substring(dot + 1);
        try {
            JSONObject args = new JSONObject(argsJson == null ? "{}" : argsJson);
            Object data = args.opt("data");
            final String callback = args.optString("_cb", null);
            // Only methods declared on the target's own class are searched, inherited ones are
            // not; the first one with the name and the JavascriptInterface annotation is used,
            // checked only by its parameter count.
            for (Method m : target.getClass().getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getAnnotation(JavascriptInterface.class) == null) {
                    continue;
                }
                m.setAccessible(true);
                // Two parameters mean the asynchronous form: the handler is passed in, and the
                // page gets null right away.
                if (m.getParameterTypes().length == 2) {
                    m.invoke(target, data, new JSCallbackHandler() {
                        @Override
                        public void complete(final String result) {
                            // complete may run on any thread; post moves the script call onto the
                            // view's UI thread, where evaluateJavascript has to run.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // quote turns the result into a JavaScript string literal, so
                                    // hi"x arrives as "hi\"x" and the page function receives one
                                    // string argument.
                                    evaluateJavascript(callback + "(" + JSONObject.quote(result) + ")", null);
                                }
                            });
                        }
                    });
                    return null;
                }
                // Any parameter count other than two takes this one-argument path, and a non-null
                // return value reaches the page through toString.
                Object result = m.invoke(target, data);
                return result == null ? null : result.toString();
            }
            Log.e(TAG, "GameWebView JS method not found => " + method);
        } catch (Exception e) {
            // Bad JSON, an unregistered namespace (a null target) and exceptions from the invoked
            // method, wrapped by reflection, all end here, and the page gets null.
            Log.e(TAG, "GameWebView JS call error => " + method, e);
        }
        return null;
    }
}
