/*
 * Holds one server status reply that Gson fills from the JSON keys named in each SerializedName.
 * Only the player counts, name, online flag and ping have getters, and any field stays null when
 * its key is missing.
 */
package com.welrovan.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataOnlineModel {

    @Expose
    @SerializedName("online")
    private Boolean online;

    @Expose
    @SerializedName("ok")
    private Boolean ok;

    @Expose
    @SerializedName("ping")
    private Integer ping;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("connect")
    private String connect;

    @Expose
    @SerializedName("maxplayers")
    private Integer maxplayers;

    @Expose
    @SerializedName("numplayers")
    private Integer numplayers;

    @Expose
    @SerializedName("map")
    private String map;

    @Expose
    @SerializedName("password")
    private Boolean password;

    @Expose
    @SerializedName("project")
    private String project;

    @Expose
    @SerializedName("raw")
    private Raw raw;

    public Integer getMaxplayers() {
        return maxplayers;
    }

    public String getName() {
        return name;
    }

    /**
     * Players and capacity come back as separate Integers, so showing a value such as 12 of 50
     * needs both checked for null first.
     */
    public Integer getNumplayers() {
        return numplayers;
    }

    public Boolean getOnline() {
        return online;
    }

    public Integer getPing() {
        return ping;
    }

}
