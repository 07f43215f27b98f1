package com.iqiyi.sdk.listener;

import org.json.JSONObject;

/**
 * The platform user's information.
 */
public interface QIYIInfoCallBack {

    /**
     * The JSON's keys belong to the platform; none are read here.
     */
    void onResult(JSONObject info);
}
