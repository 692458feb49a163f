/*
 * Holds the launcher config that Gson fills from the config endpoint's JSON. Each upper-case key
 * maps to a field through SerializedName, and the values are exposed only through read-only
 * getters.
 */
package com.welrovan.network.models;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {

    /**
     * The field uses Integer rather than int, so a key missing from the JSON leaves it null, and
     * callers must check for null before unboxing.
     */
    @Expose
    @SerializedName("VERSION_LAUNCHER")
    private Integer versionLauncher;

    @Expose
    @SerializedName("URL_LAUNCHER")
    private String urlLauncher;

    @Expose
    @SerializedName("VERSION_CLIENT")
    private Integer versionClient;

    @Expose
    @SerializedName("URL_CLIENT")
    private String urlClient;

    @Expose
    @SerializedName("URL_WEBSITE")
    private String urlWebsite;

    @Expose
    @SerializedName("URL_SAMP")
    private String urlSamp;

    @Expose
    @SerializedName("URL_DONATE")
    private String urlDonate;

    @Expose
    @SerializedName("URL_FORUM")
    private String urlForum;

    /**
     * This stays null when the JSON has no URL_GAME array. getUrlGame returns the field itself, so
     * callers must handle null.
     */
    @Expose
    @SerializedName("URL_GAME")
    private List<String> urlGame = null;

    @Expose
    @SerializedName("URL_GROUP_VK")
    private String urlGroupVk;

    @Expose
    @SerializedName("URL_CACHE_FULL")
    private String urlCacheFull;

    public String getUrlCacheFull() {
        return urlCacheFull;
    }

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

    public Integer getVersionClient() {
        return versionClient;
    }

    public Integer getVersionLauncher() {
        return versionLauncher;
    }

}
