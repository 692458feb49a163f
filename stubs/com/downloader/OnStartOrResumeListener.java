package com.downloader;

/** Part of the stand-in for PRDownloader (not served): a small working replacement with only the called members. */
public interface OnStartOrResumeListener {
    void onStartOrResume();
}
