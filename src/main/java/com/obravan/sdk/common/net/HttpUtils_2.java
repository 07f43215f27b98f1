/*
 * Performs blocking HTTP work over HttpURLConnection: POST requests with either a form-encoded or
 * a JSON body, and streaming a URL into a local file with progress reports. Both operations return
 * a string on success and null on any failure instead of throwing, and they close streams and
 * disconnect in finally blocks. The two public doPost overloads pass one body type and null for
 * the other to the private worker. Request and response logging and the toast run only when
 * App.IS_DEBUG_MODE is set.
 */
package com.obravan.sdk.common.net;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.sdk.common.utils.FileUtils;
import com.obravan.sdk.common.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils_2 {

    private static final String TAG = "ENJOY_GAME";

    public static String doPost(String serverUrl, int connTimeoutMillis, int readTimeoutMillis, Map<String, String> params) {
        return doPost(serverUrl, connTimeoutMillis, readTimeoutMillis, params, null);
    }

    public static String doPost(String serverUrl, int connTimeoutMillis, int readTimeoutMillis, JSONObject jsonObject) {
        return doPost(serverUrl, connTimeoutMillis, readTimeoutMillis, null, jsonObject);
    }

    /**
     * Non-empty form params take precedence over the JSON object; if neither is supplied, the POST
     * is sent with no body.
     */
    private static String doPost(String serverUrl, int connTimeoutMillis, int readTimeoutMillis, Map<String, String> params, JSONObject jsonObject) {
        OutputStream os = null;
        BufferedReader br = null;
        HttpURLConnection conn = null;
        final long start = System.currentTimeMillis();
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.setConnectTimeout(connTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            conn.setRequestMethod("POST");
            conn.setDoInput(true);

            String postData = null;
            if (params != null && !params.isEmpty()) {
                Uri.Builder builder = new Uri.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
                // Entries are percent-encoded and joined with '&'; for example, a="1 2" and b="x"
                // become a=1%202&b=x.
                postData = builder.build().getEncodedQuery();
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

            } else if (jsonObject != null) {
                postData = jsonObject.toString();
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            }

            // setDoOutput and the write happen only when there is a body, so an empty form or an
            // empty JSON string sends a bare POST.
            if (!TextUtils.isEmpty(postData)) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "POST Url  : " + serverUrl);
                    Log.d(TAG, "POST Data : " + postData);
                }
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                // getBytes() uses the platform default charset, which on Android is UTF-8 and so
                // matches the declared content types.
                os.write(postData.getBytes());
                os.flush();
            }

            int responseCode = conn.getResponseCode();
            // Only 200 is read; any other status, including other 2xx codes, falls through to
            // return null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

                // The body is decoded as UTF-8 and collected in 1024-char chunks until end of
                // stream.
                char[] buf = new char[1024];
                StringBuilder sb = new StringBuilder();
                int len;
                while ((len = br.read(buf)) != -1) {
                    sb.append(buf, 0, len);
                }
                final String response = sb.toString();

                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "POST Response in " + (System.currentTimeMillis() - start) + " ms : " + responseCode + " => " + serverUrl + " >> " + response);
                }
                return response;

            } else {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "POST Response in " + (System.currentTimeMillis() - start) + " ms : " + responseCode + " => " + serverUrl);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "POST FAIL => " + e, e);
            e.printStackTrace();

        } finally {
            IOUtils.close(os);
            IOUtils.close(br);
            IOUtils.disconnect(conn);
        }

        // Reached on a non-200 status or after an exception; the finally block has already
        // released the streams and connection.
        return null;
    }

    /**
     * Deletes any previous file at the path, then streams the response into it and returns its
     * absolute path, or null on failure.
     */
    public static String downloadFile(String downloadUrl, String targetFilePath, ProgressListener progressCallback) {
        // 删掉旧文件
        FileUtils.deleteFile(targetFilePath);

        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection conn = null;
        try {
            File file = new File(targetFilePath);
            fos = new FileOutputStream(file);
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // Waits 5 s to connect but allows up to 30 minutes (1,800,000 ms) between reads, since
            // large files can stall briefly.
            conn.setConnectTimeout(5_000);
            conn.setReadTimeout(30 * 60_000);
            // getContentLength returns -1 when the length is unknown, so the listener may receive
            // -1 as the total.
            long totalSize = conn.getContentLength();
            long readBytes = 0;
            bis = new BufferedInputStream(conn.getInputStream());
            byte[] data = new byte[8192];
            int len;
            // Progress fires after every chunk with the running total; a 20,000-byte file read in
            // full 8192-byte chunks reports 8192, 16384, then 20000.
            while ((len = bis.read(data)) != -1) {
                fos.write(data, 0, len);
                readBytes += len;
                if (progressCallback != null) {
                    progressCallback.onDownloadProgress(readBytes, totalSize);
                }
            }
            if (progressCallback != null) {
                progressCallback.onDownloadFinished();
            }
            Log.d(TAG, "DOWNLOAD FINISHED => " + file.getAbsolutePath() + " [ " + readBytes + " / " + totalSize + " ]");
            if (App.IS_DEBUG_MODE) {
                App.showToast("文件下载完成 : [ " + file.getAbsolutePath() + " ]", true);
            }
            return file.getAbsolutePath();

        } catch (Throwable e) {
            Log.e(TAG, "FILE DOWNLOAD FAIL => " + downloadUrl, e);
            e.printStackTrace();
            return null;

        } finally {
            // The input stream is closed before the file stream, and then the connection is
            // disconnected.
            IOUtils.close(bis);
            IOUtils.close(fos);
            IOUtils.disconnect(conn);
        }
    }
}
