package org.velreren.video.v2.net;

import android.content.Context;
import android.text.TextUtils;

import org.velreren.video.v2.util.ParamUtil;
import org.velreren.video.v2.util.PrefUtil;

/**
 * Fetches the cloud iqid through the host's fetcher, at most once per fetch interval (hours),
 * and stores it. Without a fetcher it does nothing.
 */
public class NetworkProcessor {

    private static final NetworkProcessor sInstance = new NetworkProcessor();

    private NetworkFetcher mFetcher;

    public static NetworkProcessor getInstance() {
        return sInstance;
    }

    public void setNetworkFetcher(NetworkFetcher fetcher) {
        mFetcher = fetcher;
    }

    public void fetchIqid(Context context) {
        if (mFetcher == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // The interval is in hours; with 24, 86,400,000 ms must pass since the last successful
        // fetch. With 0, every call fetches.
        if (now - PrefUtil.getLastFetchTime(context) < PrefUtil.getFetchTimeInterval(context) * 3600_000L) {
            return;
        }
        String iqid = mFetcher.fetch(context, ParamUtil.getCommonParams(context));
        if (!TextUtils.isEmpty(iqid)) {
            PrefUtil.saveCloudIQID(context, iqid);
            // The time is saved only on success, so a failed fetch is tried again on the next
            // call, not a full interval later.
            PrefUtil.saveLastFetchTime(context, now);
        }
    }
}
