package com.obravan.sdk.common.net;

/**
 * Result of an API call made by ApiAsyncTask. For a login (type 0) the data is the
 * HashMap that ApiResponseFactory fills. Returns true when the call was handled.
 */
public interface ApiRequestListener {

    /**
     * Return true when the error was handled, as for onSuccess.
     */
    boolean onError(int requestType, int statusCode);

    boolean onSuccess(int requestType, Object responseData);
}
