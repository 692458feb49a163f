package com.downloader;

/** Part of the stand-in for PRDownloader (not served): a small working replacement with only the called members. Bytes written so far and the whole size (-1 when the server gives none). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
