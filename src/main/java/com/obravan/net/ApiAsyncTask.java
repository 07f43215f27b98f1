/*
 * Runs one request on whatever thread executes it. The params become a UTF-8 form body, posted to
 * the URL Hosts gives for the action. An HTTP 200 body is wrapped in a BasicHttpResponse so
 * ApiResponseFactory can parse it into a map. The listener then hears onSuccess with that map or
 * onError with a code, and the connection is closed before either.
 */
package com.obravan.net;

import android.content.Context;
import android.util.Log;

import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.IOUtils;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One API call: form-POSTs the params to the action's URL (Hosts), hands the reply to
 * ApiResponseFactory and tells the listener. Success is rc 100 with data; an error carries
 * the server's rc, else the HTTP status, else -1.
 */
public class ApiAsyncTask implements Runnable {
    private static final String TAG = "ENJOY_GAME";

    private final Context mContext;
    private final int mAction;
    private final ApiRequestListener mListener;
    private final HashMap<String, Object> mParams;

    public ApiAsyncTask(Context context, int action, ApiRequestListener listener, HashMap<String, Object> params) {
        mContext = context;
        mAction = action;
        mListener = listener;
        mParams = params;
    }

    @Override
    public void run() {
        int status = -1;
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Each value goes through String.valueOf, so a null value is sent as the text null;
            // HashMap iteration order decides the field order.
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(Hosts.getApiUrls(mAction)).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(15_000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            // Recorded before the body is read, so a failure while reading or parsing a 200 reply
            // reports 200 to onError rather than -1.
            status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                is.close();
                BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "OK");
                response.setEntity(new StringEntity(body.toString("UTF-8"), "UTF-8"));
                @SuppressWarnings("unchecked")
                HashMap<String, Object> result = (HashMap<String, Object>) ApiResponseFactory.getResponse(mContext, mAction, response, null);
                Object rc = result.get("rc");
                // Success needs rc 100 and at least one more entry. A map holding only rc=100 goes
                // to onError with 100, while rc=100 plus data goes to onSuccess. An rc that is not
                // an Integer throws here and is reported as 200.
                if (rc != null && (Integer) rc == 100 && result.size() > 1) {
                    mListener.onSuccess(mAction, result);
                    return;
                }
                status = rc != null ? (Integer) rc : -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "API " + mAction + " error => " + e, e);
        } finally {
            IOUtils.disconnect(conn);
        }
        // Reached on non-200 statuses (their code), on an rc that is not a usable success (that
        // rc, or -1 when absent), and after exceptions.
        mListener.onError(mAction, status);
    }
}
