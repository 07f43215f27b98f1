package com.velreren.security.fingerprint.wrapper.log;

import android.util.Log;

/**
 * Debug log of the fingerprint library: the parts are joined; a Throwable part adds its stack trace.
 */
public class FpDebugLog {

    public static void log(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (Object part : parts) {
            if (part instanceof Throwable) {
                // With several Throwable parts, only the last one's stack trace is logged, though
                // all are joined as text.
                error = (Throwable) part;
            }
            sb.append(part);
        }
        Log.d(tag, sb.toString(), error);
    }
}
