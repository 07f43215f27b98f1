/*
 * Sends one file plus optional text fields as a multipart/form-data POST on a newly built OkHttp
 * client, and hands back the reply text.
 */
package com.obravan.sdk.common.net;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Multipart file upload.
 */
public class UploadUtils {

    /**
     * POSTs the params and the file (field "file") to url. Returns the reply body on 200, else null.
     */
    public static String uploadFile(String url, String filePath, Map<String, String> params, int connectTimeoutMs, int readTimeoutMs) throws Exception {
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty string, so every key of params appears in the
                // form.
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // The file part comes after the params and is sent as raw bytes, named by the file's own
        // name; the file is read only when execute writes the body.
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build();
        // try-with-resources closes the response for every status; a non-200 reply such as 201
        // gives null, and network errors propagate to the caller.
        try (Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute()) {
            return response.code() == 200 && response.body() != null ? response.body().string() : null;
        }
    }
}
