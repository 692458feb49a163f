/*
 * Downloads an update APK as a WorkManager foreground job, saves it to the app's external cache
 * directory, reports byte progress while streaming, and then posts a notification asking the user
 * to confirm installation. doWork creates the progress channel, posts the ongoing notification
 * through setForeground, and then streams the response body on the IO dispatcher. The Retrofit API
 * and the target directory are built lazily on first use. Any failure is logged and returned as
 * failure output holding the stack trace under a single key.
 */
package com.fentatix.migrate.ui.apk

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fentatix.game.R
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.ApiConstants
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.ApkDownloadApi
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.cw
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.fm0
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.gm0
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.gw
import ru.rave.LPT4.coM6.zhopy.NUl.sosi.hq

/**
 * The extra logger parameter means WorkManager's default reflective factory cannot build this
 * worker, so a factory that supplies the logger must create it.
 */
internal class UpdateApkWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val logger: hq,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // On API 26 and above, a notification posted to a channel that does not exist is not
        // shown, so the channel has to be created before setForeground.
        createChanel()

        val notify = cw(applicationContext, "SUR_CHANNEL_LOAD_UNZIP").apply {
            ʾ("Обновление лаунчера")
            ᵔ.tickerText = cw.ʼ("Обновление лаунчера")
            ᵔ.icon = R.drawable.ic_notify_logo
            ٴ = Color.RED
            ʽ("Устанавливаем новый файл")
            // ongoing notification
            ʿ(2, true)
        }.ʻ()

        // Id 33 differs from the success notification's 11111, so the finished notice does not
        // replace the progress one.
        setForeground(ForegroundInfo(33, notify))

        try {
            val fileApk = File(apkDirPath, "surovay_launcher.apk")
            // Both the network call and the file writes block, so they run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                val responseBody = downloadApi.downloadApk()
                responseBody.byteStream().use { inputStream ->
                    fileApk.outputStream().use { fileOutputStream ->
                        val totalBytes = responseBody.contentLength()
                        // Reads can return fewer than 8192 bytes, and read returns -1 only at end
                        // of stream. For example, a 20000-byte body read as 8192, 8192 and 3616
                        // ends with totalBytesRead at 20000.
                        val buffer = ByteArray(8192)
                        var bytesRead = inputStream.read(buffer)
                        var totalBytesRead: Long = 0
                        while (bytesRead >= 0) {
                            fileOutputStream.write(buffer, 0, bytesRead)
                            totalBytesRead += bytesRead.toLong()
                            bytesRead = inputStream.read(buffer)
                            // Both values are Longs. contentLength is -1 when the server sends no
                            // length, so observers cannot compute a percentage in that case.
                            setProgress(
                                workDataOf(
                                    "KEY_PROGRESS_TOTAL_INFO_APK" to totalBytes,
                                    "KEY_PROGRESS_CURRENT_INFO_APK" to totalBytesRead,
                                )
                            )
                        }
                    }
                }
            }

            // This runs only after both use blocks have closed the streams, so the file is fully
            // flushed before the user is prompted.
            showSuccessNotification(
                title = "Обновление лаунчера",
                text = "Необходимо подтвердить установку",
                notifyId = 11111,
            )

            return Result.success()
        } catch (ex: CancellationException) {
            logger.ʽ(ex, "User cancel load apk")
            return Result.failure(
                workDataOf(
                    "KEY_ERROR_OUTPUT_DATA_APK" to ex.stackTraceToString()
                )
            )
        } catch (ex: Exception) {
            logger.ʽ(ex, "Error while loading apk")
            return Result.failure(
                workDataOf(
                    "KEY_ERROR_OUTPUT_DATA_APK" to ex.stackTraceToString()
                )
            )
        }
    }

    private fun showSuccessNotification(
        title: String,
        text: String,
        notifyId: Int,
    ) {
        val channelId = "SUR_CHANNEL_SUCCESS"
        // Notification channels exist only from API 26 on, so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = fm0.ʻ(
                channelId,
                "Установка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR",
            )
            gm0.ʻ(appContext, channel)
        }

        // Posting again with the same notifyId replaces the earlier notice instead of stacking it.
        gw(appContext).ʽ(
            notifyId,
            cw(applicationContext, channelId).apply {
                ʾ(title)
                ʽ(text)
                י = "err"
                ᵔ.icon = R.drawable.ic_notify_logo
                ٴ = Color.RED
                // cancel on tap
                ʿ(16, true)
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
                    ˋ = 0
                }
            }.ʻ()
        )
    }

    private fun createChanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                fm0.ʻ(
                    "SUR_CHANNEL_LOAD_UNZIP",
                    "Загрузка",
                    3,
                    "SUR"
                )
            )
        }
    }

    /**
     * This is initialised during construction, before WorkManager can call doWork, so createChanel
     * can rely on it.
     */
    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The client is built once per worker instance. The 10-second read timeout applies to each
     * read, so a slow but steady download is not cut off. HEADERS level logs headers only, not the
     * APK bytes.
     */
    private val downloadApi: ApkDownloadApi by lazy {
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(
                        HttpLoggingInterceptor().apply {
                            level = HttpLoggingInterceptor.Level.HEADERS
                        }
                    )
                    .build()
            )
            .baseUrl(ApiConstants.BASE_URL)
            .build()
            .create(ApkDownloadApi::class.java)
    }

    /**
     * The trailing slash is harmless because File(parent, child) joins the parts itself.
     */
    private val apkDirPath: String by lazy {
        "${appContext.externalCacheDir?.absolutePath}/"
    }
}
