package com.welrovan.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The raw query answer that the monitoring carries beside its summary: the server's rules.
 */
public class Raw {

    @Expose
    @SerializedName("rules")
    private Rules rules;

}
