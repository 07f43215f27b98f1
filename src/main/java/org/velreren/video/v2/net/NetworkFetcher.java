package org.velreren.video.v2.net;

import android.content.Context;

import java.util.Map;

/**
 * The host's request for the cloud iqid: sends the common params, returns the iqid or null.
 */
public interface NetworkFetcher {

    /**
     * A null or empty answer counts as none: nothing is stored and the next call may ask again.
     */
    String fetch(Context context, Map<String, String> params);
}
