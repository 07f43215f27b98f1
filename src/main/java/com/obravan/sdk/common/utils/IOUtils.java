/*
 * Closes a stream or drops an HTTP connection, doing nothing for null and swallowing any
 * exception, so these calls can sit in finally blocks without hiding an earlier error.
 */
package com.obravan.sdk.common.utils;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * Quiet, null-safe close and disconnect.
 */
public class IOUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void disconnect(HttpURLConnection conn) {
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }
    }
}
