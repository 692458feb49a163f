/*
 * Declares a status query whose path is supplied at call time and inserted unescaped, with host
 * and port sent as query parameters.
 */
package com.welrovan.network.api;

import com.welrovan.network.models.DataOnlineModel;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import retrofit2.Call;

public interface DataOnlineApiService {

    @GET("{url}")
    Call<DataOnlineModel> getNewOnline(@Path(value = "url", encoded = true) String url, @Query("host") String host, @Query("port") int port);

}
