/*
 * Declares the Retrofit call that returns the server list as a JSON array of ServersModel.
 */
package com.welrovan.network.api;

import com.welrovan.network.models.ServersModel;

import java.util.List;

import retrofit2.http.GET;

import retrofit2.Call;

public interface ServersApiService {

    @GET("/servers/list?project=exampleproject")
    Call<List<ServersModel>> getServers();

}
