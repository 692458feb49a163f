/*
 * Runs as a WorkManager job that replaces the game's files on external storage with the contents
 * of files.zip from the app's external cache. doWork clears any earlier result notification,
 * deletes the game files directory and moves the worker to the foreground with an ongoing
 * notification. It then hands off to unzipCache, which extracts the archive on the IO dispatcher.
 * On success it clears the cache, stores a success status and flag in Prefs and posts a
 * notification; on cancellation or any other exception it stores a failure status and posts a
 * notification that opens SplashActivity. Every path returns Result.success(), so the stored
 * status string, not the work result, tells whether extraction worked.
 */
package com.fentatix.migrate.ui.update2

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import java.io.File
import java.util.concurrent.CancellationException
import android.os.Environment
import androidx.core.app.NotificationManagerCompat
import androidx.work.ForegroundInfo
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.ChannelRegistrar
import com.fentatix.migrate.Logger
import com.fentatix.migrate.NotificationBuilder
import com.fentatix.migrate.Prefs
import com.fentatix.migrate.RuntimeFlags
import com.fentatix.migrate.unzipArchive
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class Update2CacheWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val logger: Logger
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Used only to create the foreground channel in doWork; the other channels go through
     * ChannelRegistrar.
     */
    private val notificationManager: NotificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Lazy, so Prefs is first built in unzipCache, when a status is written.
     */
    private val statusStore by lazy { Prefs(appContext) }

    /**
     * Holds both the source archive files.zip and everything else in the external cache, which
     * deleteCache removes as a whole.
     */
    private val cachePath by lazy { "${appContext.externalCacheDir?.absolutePath}/" }
    private val gameFilesPath by lazy { "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/" }

    override suspend fun doWork(): Result {
        // 11111 is the id shared by the success, cancel and error notifications, so this removes a
        // result left by an earlier run.
        NotificationManagerCompat.from(appContext).cancel(11111)

        // Old game files are removed before the new archive is extracted
        val cleanGameFiles = File(gameFilesPath).deleteRecursively()
        // deleteRecursively returns false if any entry could not be removed, but the result is
        // only logged and the work goes on.
        logger.info("Delete cache: ${if (cleanGameFiles) "Success" else "Failed"}")

        // Notification channels exist only from API 26 (O), so older versions skip creation and
        // the builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = ChannelFactory.create(
                "SUR_CHANNEL_LOAD_UNZIP",
                "Загрузка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Runs before extraction so the long unzip runs as foreground work. Id 22 keeps this
        // ongoing notification apart from the result notification posted under 11111.
        setForeground(
            ForegroundInfo(
                22, NotificationBuilder(
                    applicationContext,
                    "SUR_CHANNEL_LOAD_UNZIP"
                ).apply {
                    setContentTitle(
                        "Распаковка файлов"
                    )
                    notification.tickerText = NotificationBuilder.limitLength("Распаковка файлов")
                    notification.icon = R.drawable.ic_notify_logo
                    color = Color.RED
                    setContentText("Осталось совсем немного")
                    setFlag(Notification.FLAG_ONGOING_EVENT, true)
                }.build()
            )
        )

        // The worker's result comes entirely from unzipCache.
        return unzipCache()
    }

    /**
     * Deletes the whole external cache directory, not just files.zip, and only logs whether that
     * worked.
     */
    private fun deleteCache() {
        val cleanCache = File(cachePath).deleteRecursively()
        logger.info("Delete cache: ${if (cleanCache) "Success" else "Failed"}")
    }

    private suspend fun unzipCache(): Result {
        try {
            val zipFile = "${cachePath}files.zip"
            // Moves the blocking extraction off CoroutineWorker's default dispatcher onto the IO
            // pool.
            withContext(Dispatchers.IO) {
                unzipArchive(zipFile, gameFilesPath)
            }

            // Only reached when unzipArchive did not throw. On any failure files.zip stays in the
            // cache.
            deleteCache()
            // Status and flag are written only after extraction and cache deletion, so a reader of
            // Prefs sees success only once new files are in place.
            statusStore.setStatus("VALUE_WORK_UNZIP_SUCCESS")
            statusStore.setFlag(RuntimeFlags.WORK_DONE)

            showNotification(
                "Файлы игры обновлены",
                "Приятной игры =)",
                11111
            )

            // A success result means WorkManager does not retry. The same holds for both catch
            // branches below.
            return Result.success()
        } catch (ex: CancellationException) {
            // The game files directory was already deleted in doWork, so after a failure it holds
            // only what extraction managed to write.
            statusStore.setStatus("VALUE_WORK_UNZIP_FAILED")
            logger.error(ex, "User cancel unzip cache process")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = ChannelFactory.create(
                    "SUR_CHANNEL_OTHER",
                    "Другие уведомления",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(appContext, notificationChannel)
            }

            val intent = Intent(appContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            // Request code 1 and an identical intent are used in all three notification paths, so
            // they resolve to the same PendingIntent. FLAG_IMMUTABLE exists from API 23 (M), hence
            // the check.
            val pendingIntent =
                PendingIntent.getActivity(
                    appContext, 1, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        PendingIntent.FLAG_IMMUTABLE else 0
                )

            // Reusing 11111 replaces any earlier result notification rather than adding a second
            // one.
            NotificationManagerCompat.from(appContext).notify(
                11111,
                NotificationBuilder(applicationContext, "SUR_CHANNEL_OTHER").apply {
                    setContentTitle("Отмена распаковки файлов")
                    setContentText("Зайдите в лаунчер для окончания установки обновлений")
                    category = "err"
                    notification.icon = R.drawable.ic_notify_logo
                    color = Color.RED
                    contentIntent = pendingIntent
                    setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    // On O and later the channel importance governs. Priority is only set on older
                    // versions.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        priority = Notification.PRIORITY_DEFAULT
                    }
                }.build()
            )

            // Cancellation is reported only through the stored failure status and this
            // notification.
            return Result.success()
        } catch (ex: Exception) {
            statusStore.setStatus("VALUE_WORK_UNZIP_FAILED")
            logger.error(ex, "Error while unzip cache")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = ChannelFactory.create(
                    "SUR_CHANNEL_ERROR",
                    "Ошибки",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(appContext, notificationChannel)
            }

            val intent = Intent(appContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }

            val pendingIntent =
                PendingIntent.getActivity(
                    appContext, 1, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        PendingIntent.FLAG_IMMUTABLE else 0
                )

            // Same layout as the cancel notification, but on the error channel with different
            // text.
            NotificationManagerCompat.from(appContext).notify(
                11111,
                NotificationBuilder(applicationContext, "SUR_CHANNEL_ERROR").apply {
                    setContentTitle("Ошибка =(")
                    setContentText("Произошла ошибка во время распаковки. Зайдите в лаунчер")
                    category = "err"
                    notification.icon = R.drawable.ic_notify_logo
                    color = Color.RED
                    contentIntent = pendingIntent
                    setFlag(Notification.FLAG_AUTO_CANCEL, true)
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        priority = Notification.PRIORITY_DEFAULT
                    }
                }.build()
            )

            return Result.success()
        }
    }

    /**
     * Used only for the success notification. It registers SUR_CHANNEL_SUCCESS on O and later,
     * then posts under the given id with a tap action that restarts SplashActivity in a cleared
     * task.
     */
    private fun showNotification(title: String, message: String, notificationId: Int) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = ChannelFactory.create(
                "SUR_CHANNEL_SUCCESS",
                "Установка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            ChannelRegistrar.register(appContext, notificationChannel)
        }

        val intent = Intent(appContext, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent =
            PendingIntent.getActivity(
                appContext, 1, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_IMMUTABLE else 0
            )

        NotificationManagerCompat.from(appContext).notify(
            notificationId,
            NotificationBuilder(applicationContext, "SUR_CHANNEL_SUCCESS").apply {
                setContentTitle(title)
                setContentText(message)
                category = "err"
                notification.icon = R.drawable.ic_notify_logo
                color = Color.RED
                contentIntent = pendingIntent
                // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                setFlag(Notification.FLAG_AUTO_CANCEL, true)
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    priority = Notification.PRIORITY_DEFAULT
                }
            }.build()
        )
    }
}
