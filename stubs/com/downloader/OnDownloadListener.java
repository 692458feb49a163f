package com.downloader;

/** Part of the stand-in for PRDownloader (not served): a small working replacement with only the called members. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
