/* Stand-in for the UMeng analytics SDK's agent (an analytics service that can't be had here): it logs what it is given. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        LEGACY_AUTO
    }

    /**
     * Every call here only logs; unlike the real agent, nothing is recorded or sent.
     */
    protected static void log(String what) {
        Log.i("UMeng", what);
    }

    public static void setPageCollectionMode(PageMode mode) {
        log("setPageCollectionMode " + mode);
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        log("onKillProcess");
    }

    public static void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        log("onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("onEvent " + eventId + " " + map);
    }

    public static void reportError(Context context, String error) {
        log("reportError " + error);
    }

    public static void onProfileSignIn(String id) {
        log("onProfileSignIn " + id);
    }

    public static void onProfileSignOff() {
        log("onProfileSignOff");
    }
}
