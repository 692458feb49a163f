package com.welrovan.network.models;

import w7.a_2;
import w7.c_2;

/**
 * Every field is held as a String, version and worldtime included; nothing here parses them.
 */
public class Rules {

    @a_2
    @c_2("mapname")
    private String mapname;

    @a_2
    @c_2("version")
    private String version;

    @a_2
    @c_2("weather")
    private String weather;

    @a_2
    @c_2("weburl")
    private String weburl;

    @a_2
    @c_2("worldtime")
    private String worldtime;

    @a_2
    @c_2("lagcomp")
    private String lagcomp;

}
