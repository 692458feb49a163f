/*
 * Builds an OkHttp client from an optional timeout holder and publishes it in a static field for
 * the rest of the app.
 */
package httpholder;

import android.app.Application;

import httpconfig.OkHttpClientConfig;
import okhttp3.OkHttpClient;

/**
 * Holds the app's shared OkHttp client once its builder has been configured and built.
 */
public final class HttpBuilderHolder {
    /**
     * The field is volatile so that a client built on one thread is seen by others; each build()
     * replaces it.
     */
    public static volatile OkHttpClient client;

    private HttpBuilderHolder() {
    }

    public static class HttpBuilder {
        private final Application application;
        private OkHttpClientConfig.OkHttpClientHolder config;

        public HttpBuilder(Application application) {
            this.application = application;
        }

        public HttpBuilder setConfig(OkHttpClientConfig.OkHttpClientHolder config) {
            this.config = config;
            return this;
        }

        public OkHttpClient build() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Without setConfig, the client keeps OkHttp's own default timeouts.
            if (config != null) config.apply(builder);
            client = builder.build();
            return client;
        }
    }
}
