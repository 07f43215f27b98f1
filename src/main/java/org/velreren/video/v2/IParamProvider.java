package org.velreren.video.v2;

import android.content.Context;

import java.util.Map;

/**
 * The host's parameters for the device-id requests.
 */
public interface IParamProvider {

    String getChannelKey();

    /**
     * Unlike the channel key, this and the common params are looked up with a Context.
     */
    String getOpenUdid(Context context);

    Map<String, String> getCommonParams(Context context);
}
