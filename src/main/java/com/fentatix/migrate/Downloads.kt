package com.fentatix.migrate

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress

/** One file to download: its URL, the folder and the file name. */
class DownloadRequest(val url: String, val dirPath: String, val fileName: String)

/** How a download ended. */
interface DownloadCallback {
    fun onSuccess()

    fun onError(error: DownloadError?)
}

/** A failed download, as PRDownloader reports it. */
class DownloadError(val url: String, error: Error) {
    val isServerError = error.isServerError
    val isConnectionError = error.isConnectionError
    val responseCode = error.responseCode
    val serverErrorMessage: String? = error.serverErrorMessage
    val throwable: Throwable? = error.connectionException
}

/** Shows a download's percent on the screen. */
class ProgressListener(private val activity: BaseActivity) : OnProgressListener {
    override fun onProgress(progress: Progress) {
        val percent = if (progress.totalBytes > 0) (progress.currentBytes * 100 / progress.totalBytes).toInt() else 0
        activity.progressView.progress = percent
        activity.percentView.text = "$percent%"
    }
}

/** Downloads one request with PRDownloader; the outcome reaches the callback on the main thread. */
class DownloadTask(private val request: DownloadRequest) {
    var listener: ProgressListener? = null

    fun start(callback: DownloadCallback): Int =
        PRDownloader.download(request.url, request.dirPath, request.fileName).build()
            .setOnProgressListener(listener)
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() = callback.onSuccess()

                override fun onError(error: Error) = callback.onError(DownloadError(request.url, error))
            })
}

/** Stops the screens' downloads, and the fake work that holds their notification, when a screen goes away. */
object ResourceReleaser {
    fun release() {
        PRDownloader.cancelAll()
        RuntimeFlags.running = false
    }
}
