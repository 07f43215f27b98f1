/*
 * Rewrites each response after the network call so that OkHttp's cache keeps it for a fixed time,
 * whatever headers the server sent.
 */
package com.obravan.sdk.common.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Network interceptor: lets responses that don't allow caching be cached for cacheLifeSec seconds.
 */
public class OkHttpCacheInterceptor implements Interceptor {

    private final int cacheLifeSec;

    public OkHttpCacheInterceptor(int cacheLifeSec) {
        this.cacheLifeSec = cacheLifeSec;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + cacheLifeSec)
                .build();
    }
}
