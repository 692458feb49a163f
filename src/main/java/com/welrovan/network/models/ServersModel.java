package com.welrovan.network.models;

import w7.a_2;
import w7.c_2;

public class ServersModel {

    @a_2
    @c_2("id")
    private Integer id;

    @a_2
    @c_2("host")
    private String host;

    @a_2
    @c_2("port")
    private Integer port;

    @a_2
    @c_2("test")
    private Boolean test;

    public String getHost() {
        return host;
    }

    public Integer getId() {
        return id;
    }

    /**
     * Unboxing a null port into the int that getNewOnline takes throws NullPointerException.
     */
    public Integer getPort() {
        return port;
    }

    public Boolean getTest() {
        return test;
    }
}
