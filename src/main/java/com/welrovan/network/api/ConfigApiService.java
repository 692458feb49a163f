/*
 * Declares the Retrofit call that fetches the launcher config as a ConfigModel.
 */
package com.welrovan.network.api;

import com.welrovan.network.models.ConfigModel;

import retrofit2.http.GET;

import retrofit2.Call;

public interface ConfigApiService {

    @GET("/launcher/data/?project=exampleproject")
    Call<ConfigModel> getConfig();

}
