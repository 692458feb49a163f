/*
 * Each download runs on its own new daemon thread and always writes the file from its first byte,
 * with no pause or resume, whereas PRDownloader runs downloads on its own executor and can pause
 * and resume them.
 */
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in for PRDownloader (not served): a small working replacement with only the called members. One HTTP download on a background thread into dirPath/fileName; progress and the outcome are
 * delivered on the main thread.
 */
public class DownloadRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener startListener;
    private OnProgressListener progressListener;
    private volatile boolean cancelled;
    private int downloadId;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public int start(OnDownloadListener listener) {
        downloadId = NEXT_ID.getAndIncrement();
        RUNNING.put(downloadId, this);
        if (startListener != null) main.post(startListener::onStartOrResume);
        Thread thread = new Thread(() -> {
            Error error = run();
            RUNNING.remove(downloadId);
            if (cancelled) return;
            main.post(() -> {
                if (error == null) listener.onDownloadComplete();
                else listener.onError(error);
            });
        }, "download-" + downloadId);
        thread.setDaemon(true);
        thread.start();
        return downloadId;
    }

    private Error run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code >= 400) return Error.server(code, connection.getResponseMessage());
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            dir.mkdirs();
            byte[] buffer = new byte[64 * 1024];
            long done = 0, reported = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressListener != null && (done - reported >= 256 * 1024 || done == total)) {
                        reported = done;
                        Progress progress = new Progress(done, total);
                        main.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            return null;
        } catch (IOException e) {
            return Error.connection(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.remove(downloadId);
        if (request != null) request.cancelled = true;
    }

    public static void cancelAll() {
        for (Integer id : RUNNING.keySet()) cancel(id);
    }
}
