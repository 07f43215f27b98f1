/*
 * Sends the body as a UTF-8 form POST with a 10 s connect and 15 s read timeout, then reads the
 * whole reply into memory and decodes it as UTF-8. A status other than 200, or any exception along
 * the way, is logged through PluginLogger and becomes null, so callers check for null instead of
 * catching.
 */
package com.bramelio.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs a payment request (form text) and returns the reply body; null on failure.
 */
public class HttpClient {

    public static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            // Any other status, including other 2xx codes such as 201 or 204, counts as failure
            // and no body is read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PluginLogger.error("HTTP " + conn.getResponseCode() + " <= " + url);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            PluginLogger.error("request failed: " + e);
            return null;
        } finally {
            // Runs on every path, including both null returns, so the connection is always
            // released.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
