package com.welrovan.network.models;

import w7.a_2;
import w7.c_2;

/**
 * The getters return boxed values that may be null; unboxing getNumplayers() or getMaxplayers()
 * for arithmetic throws if either was never set.
 */
public class DataOnlineModel {

    @a_2
    @c_2("online")
    private Boolean online;

    @a_2
    @c_2("ok")
    private Boolean ok;

    @a_2
    @c_2("ping")
    private Integer ping;

    @a_2
    @c_2("name")
    private String name;

    @a_2
    @c_2("connect")
    private String connect;

    @a_2
    @c_2("maxplayers")
    private Integer maxplayers;

    @a_2
    @c_2("numplayers")
    private Integer numplayers;

    @a_2
    @c_2("map")
    private String map;

    @a_2
    @c_2("password")
    private Boolean password;

    @a_2
    @c_2("project")
    private String project;

    @a_2
    @c_2("raw")
    private Raw raw;

    public Integer getMaxplayers() {
        return maxplayers;
    }

    public String getName() {
        return name;
    }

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
