/*
 * Describes one entry of the server list, mapping the id, host, port and test keys through Gson. A
 * missing key leaves its field null.
 */
package com.welrovan.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServersModel {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("host")
    private String host;

    @Expose
    @SerializedName("port")
    private Integer port;

    @Expose
    @SerializedName("test")
    private Boolean test;

    public String getHost() {
        return host;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The port is an Integer, so unboxing a missing port into an int throws NullPointerException.
     */
    public Integer getPort() {
        return port;
    }

    public Boolean getTest() {
        return test;
    }
}
