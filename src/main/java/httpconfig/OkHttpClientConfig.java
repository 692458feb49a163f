/*
 * Keeps connect and read timeouts in a builder and copies them onto OkHttp through a holder: fill
 * the config builder, wrap it in OkHttpClientHolder, then call apply while building the client.
 */
package httpconfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Settings for the shared OkHttp client: connect and read timeouts in milliseconds.
 */
public final class OkHttpClientConfig {
    private OkHttpClientConfig() {
    }

    public static class OkHttpClientConfigBuilder {
        /**
         * Both timeouts default to 10000 ms, ten seconds, unless they are set.
         */
        long connectTimeout = 10000;
        long readTimeout = 10000;

        public OkHttpClientConfigBuilder setConnectTimeout(long millis) {
            connectTimeout = millis;
            return this;
        }

        public OkHttpClientConfigBuilder setReadTimeout(long millis) {
            readTimeout = millis;
            return this;
        }
    }

    /** Applies a config builder's settings to an OkHttp builder. */
    public static class OkHttpClientHolder {
        private final OkHttpClientConfigBuilder config;

        public OkHttpClientHolder(OkHttpClientConfigBuilder config) {
            this.config = config;
        }

        /**
         * The config is read at each call, so changes made to the config builder after wrapping
         * still take effect; returns the same OkHttp builder it was given.
         */
        public OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
            return builder.connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS);
        }
    }
}
