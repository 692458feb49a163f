package com.welrovan.network.models;

import java.util.List;

import w7.a_2;
import w7.c_2;

/**
 * Every field is a reference type and stays null unless a value is assigned.
 */
public class ConfigModel {

    @a_2
    @c_2("VERSION_LAUNCHER")
    private Integer versionLauncher;

    @a_2
    @c_2("URL_LAUNCHER")
    private String urlLauncher;

    @a_2
    @c_2("VERSION_CLIENT")
    private Integer versionClient;

    @a_2
    @c_2("URL_CLIENT")
    private String urlClient;

    @a_2
    @c_2("URL_WEBSITE")
    private String urlWebsite;

    @a_2
    @c_2("URL_SAMP")
    private String urlSamp;

    @a_2
    @c_2("URL_DONATE")
    private String urlDonate;

    @a_2
    @c_2("URL_FORUM")
    private String urlForum;

    /**
     * This stays null rather than becoming an empty list, so callers must null-check before
     * iterating.
     */
    @a_2
    @c_2("URL_GAME")
    private List<String> urlGame = null;

    @a_2
    @c_2("URL_GROUP_VK")
    private String urlGroupVk;

    public String getUrlClient() {
        return urlClient;
    }

    public String getUrlDonate() {
        return urlDonate;
    }

    public String getUrlForum() {
        return urlForum;
    }

    public List<String> getUrlGame() {
        return urlGame;
    }

    public String getUrlGroupVk() {
        return urlGroupVk;
    }

    public String getUrlLauncher() {
        return urlLauncher;
    }

    public String getUrlSamp() {
        return urlSamp;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    /**
     * Can return null, and unboxing it into an int then throws NullPointerException.
     */
    public Integer getVersionClient() {
        return versionClient;
    }

    public Integer getVersionLauncher() {
        return versionLauncher;
    }

}
