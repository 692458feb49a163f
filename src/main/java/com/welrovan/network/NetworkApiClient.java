/*
 * Builds one Retrofit client whose base URL comes from a native library, and hands out cached
 * service proxies for the config, server-list and server-status endpoints. getInstance creates the
 * shared client, and each getter creates its proxy from that client's Retrofit on first use and
 * stores it in a static field. Because those fields are static, every instance returns the proxy
 * that was made first.
 */
package com.welrovan.network;

import android.content.Context;

import com.welrovan.network.api.ConfigApiService;
import com.welrovan.network.api.DataOnlineApiService;
import com.welrovan.network.api.ServersApiService;

import java.util.concurrent.TimeUnit;

import com.chuckerteam.chucker.api.ChuckerInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkApiClient {

    static {
        // This must run before the constructor calls unzip_G, because that native method is bound
        // from this library.
        System.loadLibrary("analitics");
    }

    public static volatile NetworkApiClient instance = null;
    public static volatile ConfigApiService configService = null;
    public static volatile DataOnlineApiService dataOnlineService = null;
    public static volatile ServersApiService serversService = null;

    public Retrofit retrofit;

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls build only
     * one client. The context from the first call is kept, and contexts passed later are ignored.
     */
    public static NetworkApiClient getInstance(Context context) {
        synchronized (NetworkApiClient.class) {
            if (instance != null) {
                return instance;
            }
            synchronized (NetworkApiClient.class) {
                instance = new NetworkApiClient(context);
                return instance;
            }
        }
    }

    /**
     * Requests go through the client returned by buildOkHttpClient, so Chucker interception and
     * its 30-second timeouts apply to every service this Retrofit creates.
     */
    public NetworkApiClient(Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30000, TimeUnit.SECONDS)
                .readTimeout(30000, TimeUnit.SECONDS)
                .build();

        // Base URL is supplied by the native library
        this.retrofit = new Retrofit.Builder()
                .baseUrl(unzip_G())
                .client(client)
                .client(buildOkHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Its return value becomes the Retrofit base URL, so it must be a valid absolute URL, or
     * Retrofit.Builder.baseUrl throws.
     */
    public native String unzip_G();

    public ConfigApiService getConfigService() {
        synchronized (this) {
            if (configService == null) {
                synchronized (ConfigApiService.class) {
                    configService = this.retrofit.create(ConfigApiService.class);
                }
            }
            return configService;
        }
    }

    public synchronized DataOnlineApiService getDataOnlineService() {
        if (dataOnlineService == null) {
            synchronized (ServersApiService.class) {
                dataOnlineService = this.retrofit.create(DataOnlineApiService.class);
            }
        }
        return dataOnlineService;
    }

    public ServersApiService getServersService() {
        synchronized (this) {
            if (serversService == null) {
                synchronized (ServersApiService.class) {
                    serversService = this.retrofit.create(ServersApiService.class);
                }
            }
            return serversService;
        }
    }

    public final OkHttpClient buildOkHttpClient(Context context) {
        return new OkHttpClient.Builder()
                .addInterceptor(new ChuckerInterceptor(context))
                .callTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .build();
    }

}
