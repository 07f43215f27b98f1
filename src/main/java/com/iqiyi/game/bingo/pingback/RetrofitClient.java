/*
 * Builds Retrofit-based HTTP access and runs requests as RxJava 1 observables. A factory method
 * constructs a new object. Its constructor creates a BaseInterceptor, an OkHttpClient with
 * 10-second timeouts and a connection pool, and a Retrofit bound to the base URL with a JSON or
 * scalar converter and an RxJava call adapter. createBaseApi then creates a BaseApiService from
 * that Retrofit. The get, post, json and upload methods call that service, run the work on an IO
 * thread, deliver results on the Android main thread and route errors through ExceptionHandle.
 * Static helpers replace the shared builders and build query strings.
 */
package com.iqiyi.game.bingo.pingback;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Network client that wires one OkHttp client and one Retrofit instance per object; each
 * constructor overwrites the static okHttpClient field, so the most recently built instance wins
 * for every caller that reads it, while the retrofit field is kept per instance.
 */
public class RetrofitClient {
    // 超时时间
    private static final int DEFAULT_TIMEOUT = 10;
    private Retrofit retrofit;
    private static OkHttpClient okHttpClient;
    /**
     * Kept so getResponseHeader reads from the interceptor wired into this instance's own client.
     */
    private BaseInterceptor baseInterceptor;
    /**
     * Null until createBaseApi runs, and every request method dereferences it, so createBaseApi
     * must be called before get, getString, post, json or upload.
     */
    private BaseApiService apiService;

    /**
     * Static builder read only by changeApiHeader and replaced by changeApiBaseUrl; the
     * constructors build their own Retrofit.Builder, so changes here reach neither existing nor
     * new instances.
     */
    private static Retrofit.Builder builder = new Retrofit.Builder()
            .addConverterFactory(JsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    /**
     * Shared OkHttp builder with only a connect timeout, used by changeApiHeader; no constructor
     * reads it.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

    /**
     * Builds a fresh client on every call with nothing cached, so each call also replaces the
     * static okHttpClient.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        return new RetrofitClient(baseUrl);
    }

    public static RetrofitClient getInstance(String baseUrl, Map<String, String> headers) {
        return new RetrofitClient(baseUrl, headers);
    }

    /**
     * Headers are passed as null, and the constructor adds an interceptor to the caller's builder
     * in place, so passing the same builder again stacks a second interceptor on it.
     */
    public static RetrofitClient getRetrofitWithBuilder(String baseUrl,OkHttpClient.Builder builder) {
        return new RetrofitClient(baseUrl, builder,null);
    }

    /**
     * Same as getRetrofitWithBuilder except that responses go through the scalars converter
     * instead of the JSON one, which gives getString its text bodies.
     */
    public static RetrofitClient getStringConverterRetrofit(String baseUrl,OkHttpClient.Builder builder){
        return new RetrofitClient(baseUrl , null , ScalarsConverterFactory.create() , builder);
    }

    private RetrofitClient() {
    }

    private RetrofitClient(String baseUrl) {
        this(baseUrl, null);
    }

    private RetrofitClient(String baseUrl, Map<String, String> headers) {
        // A null or empty base URL is rejected before any client is built or the static field is
        // overwritten.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        baseInterceptor = new BaseInterceptor(headers);
        // Connect, read and write each time out after 10 seconds, and the pool keeps at most 8
        // idle connections, each for up to 15 seconds.
        okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(baseInterceptor)

                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Starts from a caller-supplied OkHttp builder, so its other settings and interceptors are
     * kept while the timeouts and pool set here override its own; a null builder fails with
     * NullPointerException.
     */
    private RetrofitClient(String baseUrl, OkHttpClient.Builder builder,Map<String, String> headers) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        baseInterceptor = new BaseInterceptor(headers);

        okHttpClient = builder.addInterceptor(baseInterceptor)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Only constructor that lets the caller choose the converter factory; it shares the same
     * null-builder precondition as the one above.
     */
    private RetrofitClient(String baseUrl, Map<String, String> headers, Converter.Factory factory , OkHttpClient.Builder builder) {
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("baseUrl is null");
        }

        baseInterceptor = new BaseInterceptor(headers);

        okHttpClient = builder.addInterceptor(baseInterceptor)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(8, 15, TimeUnit.SECONDS))
                .build();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Reads from this instance's interceptor, never from one created by changeApiHeader.
     */
    public Headers getResponseHeader() {
        return baseInterceptor.getResponseHeader();
    }

    /**
     * Swaps the static builder for one using Gson and the new base URL; instances already built
     * keep their own Retrofit and base URL.
     */
    public static void changeApiBaseUrl(String newApiBaseUrl) {
        builder = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(newApiBaseUrl);
    }

    /**
     * Reads the static okHttpClient, which stays null until some constructor has run, so calling
     * this first throws NullPointerException.
     */
    public static void changeApiHeader(Map<String, String> headers) {
        OkHttpClient okHttpClient = RetrofitClient.okHttpClient.newBuilder()
                .addInterceptor(new BaseInterceptor(headers))
                .build();
        Retrofit retrofit = builder.client(httpClient.build()).build();
    }

    /**
     * Returns this so it chains after a factory method, as in
     * getInstance(url).createBaseApi().get(...).
     */
    public RetrofitClient createBaseApi() {
        apiService = create(BaseApiService.class);
        return this;
    }

    /**
     * Uses this instance's retrofit, so the service is bound to the client built by this object's
     * constructor.
     */
    public <T> T create(final Class<T> service) {
        if (service == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(service);
    }


    /**
     * The service call's observable gets the IO and main-thread schedulers, then transformer maps
     * it and wraps its errors; the returned Subscription lets the caller cancel.
     */
    public Subscription get(String url, Subscriber<JSONObject> subscriber) {
        return apiService.get(url)
                .compose(schedulersTransformer())
                .compose(this.<JSONObject>transformer())
                .subscribe(subscriber);
    }

    public Subscription get(String url, Map maps, Subscriber<JSONObject> subscriber) {
        return apiService.executeGet(url, maps)
                .compose(schedulersTransformer())
                .compose(this.<JSONObject>transformer())
                .subscribe(subscriber);
    }

    /**
     * Pairs with transformerString for String bodies, which the scalars converter set up by
     * getStringConverterRetrofit produces.
     */
    public Subscription getString(String url, Map maps, Subscriber<String> subscriber){
        return apiService.getString(url, maps)
                .compose(schedulersTransformer())
                .compose(this.<String>transformerString())
                .subscribe(subscriber);
    }

    /**
     * Returns nothing, unlike get, so cancelling goes through the subscriber's own unsubscribe.
     */
    public void post(String url, Map<String, String> params, Subscriber<JSONObject> subscriber) {
        apiService.executePost(url, params)
                .compose(schedulersTransformer())
                .compose(this.<JSONObject>transformer())
                .subscribe(subscriber);
    }

    public Subscription json(String url, RequestBody jsonStr, Subscriber<JSONObject> subscriber) {
        return apiService.json(url, jsonStr)
                .compose(schedulersTransformer())
                .compose(this.<JSONObject>transformer())
                .subscribe(subscriber);
    }

    public void upload(String url, RequestBody requestBody, Subscriber<ResponseBody> subscriber) {
        apiService.upLoadFile(url, requestBody)
                .compose(schedulersTransformer())
                .compose(this.<ResponseBody>transformer())
                .subscribe(subscriber);
    }

    /**
     * Raw transformer shared by every request path: subscribing and unsubscribing use the IO pool,
     * and onNext, onError and onCompleted are delivered on the Android main thread.
     */
    Observable.Transformer schedulersTransformer() {
        return new Observable.Transformer() {
            @Override
            public Object call(Object observable) {
                return ((Observable) observable).subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    <T> Observable.Transformer<T, T> applySchedulers() {
        // Unchecked cast of the raw transformer; the scheduler changes never alter the item type,
        // so T passes through unchanged.
        return (Observable.Transformer<T, T>) schedulersTransformer();
    }


    @SuppressWarnings("unchecked")
    public <T> Observable.Transformer<JSONObject, T> transformer() {
        return new Observable.Transformer<JSONObject, T>() {
            @Override
            public Observable<T> call(Observable<JSONObject> httpResponseObservable) {
                // map runs HandleFuc, then onErrorResumeNext replaces any error, whether from the
                // network or from the map step, with the one ExceptionHandle builds, and that
                // error reaches the subscriber's onError.
                return httpResponseObservable.map(new HandleFuc<T>()).onErrorResumeNext(new HttpResponseFunc<T>());
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T> Observable.Transformer<String, T> transformerString() {
        return new Observable.Transformer<String, T>() {
            @Override
            public Observable<T> call(Observable<String> httpResponseObservable) {
                return httpResponseObservable.map(new HandleFucString<T>()).onErrorResumeNext(new HttpResponseFunc<T>());
            }
        };
    }

    /**
     * 切换线程设置，被观察者在IO线程，观察者在主线程
     *
     * @param observable
     * @param <T>
     * @return
     */
    public <T> Observable<T> switchSchedulers(Observable<T> observable) {
        // Same scheduler setup as schedulersTransformer, but typed and applied directly to one
        // observable.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 最后的执行方法
     *
     * @param observable
     * @param subscriber
     * @param <T>
     * @return
     */
    public static <T> T execute(Observable<T> observable, Subscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        // Always returns null; results reach only the subscriber.
        return null;
    }

    /**
     * Static because it needs no outer instance; both transformer variants share it.
     */
    private static class HttpResponseFunc<T> implements Func1<Throwable, Observable<T>> {
        @Override
        public Observable<T> call(Throwable t) {
            return Observable.error(ExceptionHandle.handleException(t));
        }
    }

    private class HandleFuc<T> implements Func1<JSONObject, T> {
        @Override
        public T call(JSONObject response) {
            // Unchecked cast that does nothing at runtime because of erasure, so a mismatched T
            // surfaces as ClassCastException where the subscriber uses the value.
            return (T) response;
        }
    }

    private class HandleFucString<T> implements Func1<String, T> {
        @Override
        public T call(String response) {
            return (T) response;
        }
    }

    /**
     * Example: url "/list" with {page=2, q=null} gives "/list?page=2". If url already contains
     * '?', pairs are joined with '&' instead, giving "/list?a=1&page=2". Null or empty params
     * return url unchanged.
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params, String encodeCharset) {
        String resultUrl = url;
        StringBuilder query = new StringBuilder();
        if (params != null && params.size() > 0) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Entries with null values are dropped, key included, while a null key makes
                    // URLEncoder throw.
                    if (entry.getValue() != null) {
                        query.append(URLEncoder.encode(entry.getKey(), encodeCharset)).append('=').append(URLEncoder.encode(entry.getValue(), encodeCharset)).append('&');
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name becomes an unchecked exception that carries the charset.
                throw new RuntimeException("Encoding not supported: " + encodeCharset, e);
            }
            // 所有参数值都为 null 时没有可追加的查询串
            if (query.length() > 0) {
                // url must be non-null here; the substring drops the trailing '&' the loop leaves.
                if(url.indexOf("?")==-1){
                    resultUrl = url + "?" + query.substring(0, query.length() - 1);
                }else{
                    resultUrl = url + "&" + query.substring(0, query.length() - 1);
                }
            }
        }
        return resultUrl;
    }
}
