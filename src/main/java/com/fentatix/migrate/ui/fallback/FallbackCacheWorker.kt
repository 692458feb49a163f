/*
 * Runs a background WorkManager job that replaces the game's files directory with the contents of
 * a zip archive kept in the app's external cache. doWork clears any earlier result notification,
 * deletes the target directory, promotes the worker to the foreground with an ongoing
 * notification, then hands off to unzipCache. unzipCache extracts on the IO dispatcher. On success
 * it removes the cache directory, records a success status and the done flag in Prefs, and posts a
 * notification. On cancellation or any other exception it records a failed status and posts a
 * different notification under the same id.
 */
package com.fentatix.migrate.ui.fallback

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.os.Environment
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.ChannelRegistrar
import com.fentatix.migrate.Logger
import com.fentatix.migrate.Prefs
import com.fentatix.migrate.RuntimeFlags
import com.fentatix.migrate.unzipArchive

/**
 * Takes a Logger besides the standard worker arguments, so WorkManager's default factory, which
 * expects only (Context, WorkerParameters), cannot build it; a custom WorkerFactory must supply
 * the logger.
 */
class FallbackCacheWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val logger: Logger
) : CoroutineWorker(appContext, workerParams) {

    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Lazy, so Prefs is only constructed when unzipCache first writes a status.
     */
    private val progressStore: Prefs by lazy { Prefs(appContext) }

    /**
     * The trailing slash lets unzipCache append "files.zip" directly. If externalCacheDir is null,
     * the template yields the literal "null/".
     */
    private val externalCachePath: String by lazy {
        "${appContext.externalCacheDir?.absolutePath}/"
    }

    private val gameFilesPath: String by lazy {
        "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/"
    }

    override suspend fun doWork(): Result {
        // Uses the same id 11111 that every result notification uses, so a success or error
        // message from a previous run is cleared before this run starts.
        NotificationManagerCompat.from(appContext).cancel(11111)

        // Kotlin's deleteRecursively returns true for a directory that does not exist yet, and
        // false if any entry survives. Either way the work continues; the result is only logged.
        val result = File(gameFilesPath).deleteRecursively()
        logger.log("Delete cache: " + if (result) "Success" else "Failed")

        // Notification channels exist only from API 26, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = ChannelFactory.create(
                "SUR_CHANNEL_LOAD_UNZIP",
                "Загрузка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_LOAD_UNZIP").apply {
            setContentTitle("Распаковка файлов")
            setTicker("Распаковка файлов")
            setSmallIcon(R.drawable.ic_notify_logo)
            setColor(Color.RED)
            setContentText("Осталось совсем немного")
            setOngoing(true)
        }.build()

        // Id 22 differs from 11111, so the progress notification and the later result notification
        // never replace each other.
        val foregroundInfo = ForegroundInfo(22, notification)
        // Must run before the long extraction so the worker is already promoted to a foreground
        // service while it unzips.
        setForeground(foregroundInfo)

        return unzipCache()
    }

    private fun clearCache() {
        val result = File(externalCachePath).deleteRecursively()
        logger.log("Delete cache: " + if (result) "Success" else "Failed")
    }

    /**
     * Called only on the success path; the two failure paths build their notifications inline in
     * unzipCache.
     */
    private fun showNotification(title: String, content: String, id: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = ChannelFactory.create(
                "SUR_CHANNEL_SUCCESS",
                "Установка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            ChannelRegistrar.register(appContext, notificationChannel)
        }

        val intent = Intent(appContext, SplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // FLAG_IMMUTABLE exists only from API 23, so older versions pass 0. All three result
        // notifications use request code 1 with an identical intent, so they resolve to the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            appContext, 1, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                0
            }
        )

        val notification = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_SUCCESS").apply {
            setContentTitle(title)
            setContentText(content)
            setCategory(NotificationCompat.CATEGORY_ERROR)
            setSmallIcon(R.drawable.ic_notify_logo)
            setColor(Color.RED)
            setContentIntent(pendingIntent)
            setAutoCancel(true)
            // From API 26 the channel importance decides priority, so the explicit priority
            // matters only on older versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }
        }.build()

        NotificationManagerCompat.from(appContext).notify(id, notification)
    }

    private suspend fun unzipCache(): Result {
        try {
            val sourcePath = externalCachePath + "files.zip"

            // Extraction blocks on file I/O, so it is moved off the worker's default dispatcher.
            withContext(Dispatchers.IO) {
                unzipArchive(sourcePath, gameFilesPath)
            }

            // Reached only after extraction returns without throwing, so a failed extraction
            // leaves files.zip in place. This deletes the whole external cache directory, the
            // archive included.
            clearCache()

            progressStore.setStatus("VALUE_WORK_UNZIP_SUCCESS")
            progressStore.setFlag(RuntimeFlags.WORK_DONE)

            // Posts under id 11111, the id cancelled at the start of doWork.
            showNotification("Файлы обновлены", "Приятной игры", 11111)

            return Result.success()
        } catch (error: CancellationException) {
            progressStore.setStatus("VALUE_WORK_UNZIP_FAILED")

            logger.error(error, "User cancel unzip cache process")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = ChannelFactory.create(
                    "SUR_CHANNEL_OTHER",
                    "Другие уведомления",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(appContext, notificationChannel)
            }

            val intent = Intent(appContext, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent = PendingIntent.getActivity(
                appContext, 1, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_IMMUTABLE
                } else {
                    0
                }
            )

            val notification = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_OTHER").apply {
                setContentTitle("Отмена распаковки файлов")
                setContentText("Зайдите в лаунчер для окончания установки игры")
                setCategory(NotificationCompat.CATEGORY_ERROR)
                setSmallIcon(R.drawable.ic_notify_logo)
                setColor(Color.RED)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    setPriority(NotificationCompat.PRIORITY_DEFAULT)
                }
            }.build()

            // Reuses id 11111, so this message takes the slot the success notification would have
            // used.
            NotificationManagerCompat.from(appContext).notify(11111, notification)

            // Returns success even after cancellation, so WorkManager does not retry. The failure
            // is recorded only through the stored status.
            return Result.success()
        } catch (error: Exception) {
            progressStore.setStatus("VALUE_WORK_UNZIP_FAILED")

            logger.error(error, "Error while unzip cache")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = ChannelFactory.create(
                    "SUR_CHANNEL_ERROR",
                    "Ошибки",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(appContext, notificationChannel)
            }

            val intent = Intent(appContext, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            val pendingIntent = PendingIntent.getActivity(
                appContext, 1, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_IMMUTABLE
                } else {
                    0
                }
            )

            val notification = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_ERROR").apply {
                setContentTitle("Ошибка =(")
                setContentText("Произошла ошибка во время распаковки. Зайдите в лаунчер")
                setCategory(NotificationCompat.CATEGORY_ERROR)
                setSmallIcon(R.drawable.ic_notify_logo)
                setColor(Color.RED)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    setPriority(NotificationCompat.PRIORITY_DEFAULT)
                }
            }.build()

            NotificationManagerCompat.from(appContext).notify(11111, notification)

            // Likewise returns success, so the failed status written above is the only record that
            // extraction failed.
            return Result.success()
        }
    }
}
