/*
 * Holds six server rule values that Gson fills as Strings from the matching JSON keys. The class
 * declares no getters, so the fields have no accessor here.
 */
package com.welrovan.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rules {

    @Expose
    @SerializedName("mapname")
    private String mapname;

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("weather")
    private String weather;

    @Expose
    @SerializedName("weburl")
    private String weburl;

    @Expose
    @SerializedName("worldtime")
    private String worldtime;

    @Expose
    @SerializedName("lagcomp")
    private String lagcomp;

}
