package com.welrovan.network.api;

import com.welrovan.network.models.DataOnlineModel;

import ob.f_2;
import ob.s_2;
import ob.t_2;

import retrofit2.Call;

public interface DataOnlineApiService {

    /**
     * The entire path comes from the caller's url argument.
     */
    @f_2("{url}")
    Call<DataOnlineModel> getNewOnline(@s_2(value = "url", encoded = true) String url, @t_2("host") String host, @t_2("port") int port);

}
