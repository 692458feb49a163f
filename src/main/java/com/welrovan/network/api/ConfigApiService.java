package com.welrovan.network.api;

import com.welrovan.network.models.ConfigModel;

import ob.f_2;

import retrofit2.Call;

public interface ConfigApiService {

    /**
     * The leading slash resolves against the host root, replacing any base URL path.
     */
    @f_2("/launcher/data/?project=exampleproject")
    Call<ConfigModel> getConfig();

}
