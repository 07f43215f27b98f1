/*
 * Declares Retrofit calls that return RxJava 1 Observables: plain and query GETs, a form POST, and
 * two POSTs of a ready-made body. Each call takes its target through @Url, so one interface serves
 * any endpoint.
 */
package com.iqiyi.game.bingo.pingback;

import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The calls RetrofitClient makes; the url is relative to its base URL, or absolute.
 */
public interface BaseApiService {

    @GET
    Observable<JSONObject> get(@Url String url);

    @GET
    Observable<JSONObject> executeGet(@Url String url, @QueryMap Map<String, String> maps);

    /**
     * Yields the body as a String, which needs a String converter; JsonConverterFactory claims
     * only JSONObject and Object.
     */
    @GET
    Observable<String> getString(@Url String url, @QueryMap Map<String, String> maps);

    @FormUrlEncoded
    @POST
    Observable<JSONObject> executePost(@Url String url, @FieldMap Map<String, String> maps);

    @POST
    Observable<JSONObject> json(@Url String url, @Body RequestBody body);

    @POST
    Observable<JSONObject> upLoadFile(@Url String url, @Body RequestBody body);
}
