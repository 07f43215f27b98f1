/*
 * Builder collects the URL, params, parser, timeouts, retry policy and an optional DNS policy.
 * build hands the builder itself to the request, which reads the builder's fields on each
 * sendRequest, so later builder changes affect later sends. sendRequest makes a new OkHttpClient
 * on each call and builds the request once. It then loops over blocking executions until a reply
 * arrives or the retry budget is spent.
 */
package com.velreren.net.adapter;

import com.velreren.net.adapter.parser.StringResponseParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One HTTP request on okhttp3: GET with the params in the query, or POST as a form. A 2xx reply's
 * body goes through the parser to onResponse; another status gives an Exception whose message is
 * the body; an I/O error is handed on as it is. sendRequest runs on the caller's thread, which
 * callBackOnWorkThread asks to be a worker.
 */
public class HttpRequest<T> {

    public enum Method {
        GET, POST
    }

    private final Builder<T> builder;

    private HttpRequest(Builder<T> builder) {
        this.builder = builder;
    }

    public void sendRequest(INetworkCallback<T> callback) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS);
        if (builder.dnsPolicy != null) {
            client.dns(new Dns() {
                @Override
                public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                    List<InetAddress> list = builder.dnsPolicy.getIpAddressListByHostName(hostname);
                    // When the policy answers null or an empty list, the lookup falls back to
                    // Dns.SYSTEM, so a policy only needs to answer the hosts it knows.
                    return list == null || list.isEmpty() ? Dns.SYSTEM.lookup(hostname) : list;
                }
            });
        }
        Request.Builder request = new Request.Builder();
        if (builder.method == Method.POST) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                // A null value is sent as an empty form value, so the pair is written as "key=".
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
            request.url(builder.url).post(form.build());
        } else {
            // HttpUrl.get throws IllegalArgumentException for a URL that isn't http or https. That
            // exception is not caught here and reaches the caller.
            HttpUrl.Builder url = HttpUrl.get(builder.url).newBuilder();
            for (Map.Entry<String, String> param : builder.params.entrySet()) {
                // A null value adds the bare name with no "=", unlike the POST form.
                url.addQueryParameter(param.getKey(), param.getValue());
            }
            request.url(url.build());
        }
        OkHttpClient okHttp = client.build();
        boolean sslRetried = false;
        // A failure at attempt n is retried while n < retryTime, so retryTime 2 gives at most 3
        // runs. The single SSL retry is allowed even after that budget is spent, so retryTime 0
        // with retryOnSslError still gives a second run after an SSLException.
        for (int attempt = 0; ; attempt++) {
            // try-with-resources closes the response once the callback returns, which releases the
            // connection.
            try (Response response = okHttp.newCall(request.build()).execute()) {
                // The body is read before the status check so that an error reply's text can
                // become the exception message.
                String body = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    // With no parser the callback gets null, and the parser's schedule argument is
                    // always null here. A RuntimeException from the parser or the callback is not
                    // caught and reaches the caller.
                    callback.onResponse(builder.parser == null ? null : builder.parser.parse(body, null));
                } else {
                    // A non-2xx reply is not retried: the callback is told once, with the body as
                    // the message.
                    callback.onErrorResponse(new Exception(body));
                }
                return;
            } catch (IOException e) {
                boolean sslRetry = e instanceof SSLException && builder.retryOnSslError && !sslRetried;
                sslRetried |= sslRetry;
                if (!sslRetry && attempt >= builder.retryTime) {
                    callback.onErrorResponse(e);
                    return;
                }
            }
        }
    }

    /**
     * Defaults are GET, 10 s connect and read timeouts, no retries and no SSL retry.
     */
    public static class Builder<T> {
        private String url;
        private StringResponseParser<T> parser;
        private Method method = Method.GET;
        private boolean retryOnSslError;
        private int retryTime;
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private IDnsPolicy dnsPolicy;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder<T> url(String url) {
            this.url = url;
            return this;
        }

        public Builder<T> parser(StringResponseParser<T> parser) {
            this.parser = parser;
            return this;
        }

        public Builder<T> method(Method method) {
            this.method = method;
            return this;
        }

        public Builder<T> retryOnSslError(boolean retry) {
            this.retryOnSslError = retry;
            return this;
        }

        /** How many times a failed request is tried again. */
        public Builder<T> retryTime(int times) {
            this.retryTime = times;
            return this;
        }

        public Builder<T> genericType(Class<T> type) {
            return this;
        }

        public Builder<T> connectTimeout(int ms) {
            this.connectTimeout = ms;
            return this;
        }

        public Builder<T> readTimeout(int ms) {
            this.readTimeout = ms;
            return this;
        }

        /** The callback runs on the thread that sends the request. */
        public Builder<T> callBackOnWorkThread() {
            return this;
        }

        public Builder<T> addParam(String key, String value) {
            // A repeated key replaces the earlier value but keeps its first position in the
            // parameter order.
            params.put(key, value);
            return this;
        }

        public Builder<T> dnsPolicy(IDnsPolicy policy) {
            this.dnsPolicy = policy;
            return this;
        }

        public HttpRequest<T> build() {
            return new HttpRequest<>(this);
        }
    }
}
