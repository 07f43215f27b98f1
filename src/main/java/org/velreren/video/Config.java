/*
 * Immutable settings object built with the nested Builder and read by DeviceId.init, which reads
 * its package-private fields directly. Builder fields left unset stay null, and init skips those,
 * keeping whatever fetcher, preference helper or parameter provider was already in place.
 */
package org.velreren.video;

import org.velreren.video.v2.IParamProvider;
import org.velreren.video.v2.net.NetworkFetcher;
import org.velreren.video.v2.sp.ISharedPreference;

public class Config {
    IParamProvider paramProvider;
    NetworkFetcher networkFetcher;
    ISharedPreference preference;
    boolean fetchIqidAuto;

    public static class Builder {
        private IParamProvider paramProvider;
        private NetworkFetcher networkFetcher;
        private ISharedPreference preference;
        /**
         * Defaults to true, so a cloud IQID request is scheduled automatically unless the builder
         * turns it off.
         */
        private boolean fetchIqidAuto = true;

        public Builder paramProvider(IParamProvider provider) {
            paramProvider = provider;
            return this;
        }

        public Builder networkFetcher(NetworkFetcher fetcher) {
            networkFetcher = fetcher;
            return this;
        }

        public Builder sharePreference(ISharedPreference sp) {
            preference = sp;
            return this;
        }

        public Builder fetchIqidAuto(boolean val) {
            fetchIqidAuto = val;
            return this;
        }

        /**
         * Each call copies the builder's current values into a new Config, so later builder
         * changes do not affect configs already built.
         */
        public Config build() {
            return new Config(this);
        }
    }

    private Config(Builder builder) {
        paramProvider = builder.paramProvider;
        networkFetcher = builder.networkFetcher;
        preference = builder.preference;
        fetchIqidAuto = builder.fetchIqidAuto;
    }
}
