/*
 * An OkHttp interceptor that sets fixed headers on each outgoing request and records the headers
 * of the response it gets back.
 */
package com.iqiyi.game.bingo.pingback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the given headers (may be null) to every request and keeps the last response's headers.
 */
public class BaseInterceptor implements Interceptor {

    private final Map<String, String> headers;
    private volatile Headers responseHeader;

    public BaseInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any value already set under the same name instead of adding a
                // second one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        Response response = chain.proceed(builder.build());
        // Overwritten on every call. With concurrent requests, the getter returns whichever
        // response finished last, and null before the first one.
        responseHeader = response.headers();
        return response;
    }

    public Headers getResponseHeader() {
        return responseHeader;
    }
}
