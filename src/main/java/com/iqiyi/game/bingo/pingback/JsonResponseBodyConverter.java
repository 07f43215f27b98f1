package com.iqiyi.game.bingo.pingback;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

  JsonResponseBodyConverter() {
  }

  @Override public T convert(ResponseBody value) throws IOException {
    String response = value.string();

    try {
      // Only a top-level JSON object is accepted; an array or malformed text fails the call.
      return (T) new JSONObject(response);
    } catch (JSONException err) {
        throw new IOException(err);
    }

  }
}
