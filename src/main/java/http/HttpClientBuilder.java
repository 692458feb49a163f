package http;

import android.app.Application;

import httpholder.HttpBuilderHolder;

/**
 * Starts the configuration of the app's shared HTTP client.
 */
public final class HttpClientBuilder {
    private HttpClientBuilder() {
    }

    public static HttpBuilderHolder.HttpBuilder create(Application application) {
        return new HttpBuilderHolder.HttpBuilder(application);
    }
}
