/*
 * Holds one entry of the unzip file list: name, path, source URL and size.
 */
package com.fentatix.game.launcher.schemas;

public class CacheFile {
    public String name, path, url;
    public long size;

    public CacheFile() { }

    public CacheFile(String name, String path, String url, long size) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.size = size;
    }
}
