/*
 * Plugs into Retrofit to turn response bodies into JSONObject through JsonResponseBodyConverter.
 */
package com.iqiyi.game.bingo.pingback;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads a response body as a JSONObject.
 */
public class JsonConverterFactory extends Converter.Factory {

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for any other type, such as String, lets Retrofit try the next registered
        // factory.
        return type == JSONObject.class || type == Object.class ? new JsonResponseBodyConverter<>() : null;
    }
}
