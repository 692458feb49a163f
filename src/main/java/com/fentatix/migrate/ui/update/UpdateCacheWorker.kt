/*
 * Runs as a WorkManager coroutine job that extracts an update archive from the app's external
 * cache into the game's files directory while an ongoing foreground notification is shown. doWork
 * clears any earlier result notification, registers the progress channel, promotes the worker to
 * foreground and then hands control to unzipCache. unzipCache unpacks the archive on the IO
 * dispatcher. After that it deletes the cache, records a status and a flag in Prefs and posts a
 * result notification. Success, cancellation and any other exception each write a status and post
 * their own notification under id 11111, and every path returns Result.success().
 */
package com.fentatix.migrate.ui.update

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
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
import androidx.core.app.NotificationManagerCompat
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.ChannelRegistrar
import com.fentatix.migrate.Logger
import com.fentatix.migrate.NotificationBuilder
import com.fentatix.migrate.Prefs
import com.fentatix.migrate.RuntimeFlags
import com.fentatix.migrate.unzipArchive

/**
 * Besides the usual Context and WorkerParameters, the constructor needs a Logger, so WorkManager's
 * default reflective factory cannot build this worker and a custom WorkerFactory must supply it.
 */
class UpdateCacheWorker(
    private val context: Context,
    workerParams: WorkerParameters,
    private val logger: Logger
) : CoroutineWorker(context, workerParams) {

    // Core

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Файлы и расположение файлов

    private val externalCacheRoot by lazy {
        "${context.externalCacheDir?.absolutePath}/"
    }

    /**
     * The unzip destination is built by appending a fixed package path to the external storage
     * root, not taken from the context's own files dir.
     */
    private val filesPath by lazy {
        "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/"
    }

    // Настройки приложения

    private val prefs by lazy { Prefs(context) }

    override suspend fun doWork(): Result {
        // All three result notifications use id 11111, so this removes one left over from an
        // earlier run before the new progress notification appears.
        NotificationManagerCompat.from(context).cancel(11111)

        // Notification channels exist only from Android O; on older versions the channel id given
        // to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ChannelFactory.create(
                "SUR_CHANNEL_LOAD_UNZIP",
                "Загрузка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            // Re-creating a channel with an existing id updates its name and description instead
            // of adding a duplicate, so this is harmless on every run.
            notificationManager.createNotificationChannel(channel)
        }

        // CONTENT
        val subTitle = "Распаковка файлов"
        val ticker = NotificationBuilder.limitLength(subTitle)
        val icon = R.drawable.ic_notify_logo

        // Builder
        val builder = NotificationBuilder(applicationContext, "SUR_CHANNEL_LOAD_UNZIP")
        builder.setContentTitle(subTitle)
        builder.notification.tickerText = ticker
        builder.notification.icon = icon
        builder.color = Color.RED
        builder.setContentText("Осталось совсем немного")
        // The ongoing flag stops the user from swiping the progress notification away while
        // extraction runs.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true)

        val notification = builder.build()
        // Id 99 differs from the result id 11111, so the progress and result notifications are
        // separate entries.
        val foregroundInfo = ForegroundInfo(99, notification)
        // Must happen before the long unzip so the process is already promoted to foreground while
        // extraction runs.
        setForeground(foregroundInfo)

        return unzipCache()
    }

    /**
     * Removes the entire external cache directory, not just files.zip. deleteRecursively returns
     * false if any entry survives, and that is only logged, never thrown.
     */
    private fun deleteCache() {
        val cache = File(externalCacheRoot)
        val result = cache.deleteRecursively()

        logger.log("Delete cache: ${if (result) "Success" else "Failed"}")
    }

    /**
     * Used only by the success path; the cancel and error branches build the same notification
     * shape inline with their own channel and text.
     */
    private fun showSuccessNotification(
        title: String,
        mainText: String,
        notificationId: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = ChannelFactory.create(
                "SUR_CHANNEL_SUCCESS",
                "Установка",
                NotificationManager.IMPORTANCE_DEFAULT,
                "SUR"
            )
            ChannelRegistrar.register(context, channel)
        }

        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TASK drops
        // any existing task so a tap opens SplashActivity fresh.
        val intent = Intent(context, SplashActivity::class.java)
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )

        // FLAG_IMMUTABLE only exists from API 23 (M), so older versions pass 0.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val pendingIntent = PendingIntent.getActivity(
            context,
            1,
            intent,
            flags
        )

        val builder = NotificationBuilder(applicationContext, "SUR_CHANNEL_SUCCESS")
        builder.setContentTitle(title)
        builder.setContentText(mainText)
        builder.category = Notification.CATEGORY_ERROR
        builder.notification.icon = R.drawable.ic_notify_logo
        builder.color = Color.RED
        builder.contentIntent = pendingIntent
        // Auto-cancel dismisses the notification when the user taps it.
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

        // Up to API 25 there are no channel importances, so the priority field decides how the
        // notification is shown.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            builder.priority = Notification.PRIORITY_DEFAULT
        }

        val notification = builder.build()
        NotificationManagerCompat.from(context)
            .notify(notificationId, notification)
    }

    private suspend fun unzipCache(): Result {
        return try {
            val zipPath = externalCacheRoot + "files.zip"

            // The unzip runs on the IO dispatcher, which keeps extraction off the main thread.
            // Anything it throws lands in the catch branches below.
            withContext(Dispatchers.IO) { unzipArchive(zipPath, filesPath) }

            // The cache is deleted only after extraction returns normally, so a failed or
            // cancelled extraction leaves files.zip in place.
            deleteCache()

            prefs.setStatus("VALUE_WORK_UNZIP_UPDATE_SUCCESS")
            // The status and flag written here are the only record of the outcome, because the
            // method returns success either way.
            prefs.setFlag(RuntimeFlags.CHANGED_TYPE_UPDATE)
            showSuccessNotification(
                title = "Обновление установлено успешно",
                mainText = "Приятной игры =)",
                notificationId = 11111
            )
            Result.success()
        } catch (cancel: CancellationException) {
            // This is the same status string the generic error branch writes, so Prefs alone
            // cannot tell cancellation from failure; only the log message and notification differ.
            prefs.setStatus("VALUE_WORK_UNZIP_UPDATE_FAILED ")
            logger.error(cancel, "User cancel unzip update process")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = ChannelFactory.create(
                    "SUR_CHANNEL_OTHER",
                    "Другие уведомления",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(context, channel)
            }

            val intent = Intent(context, SplashActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )

            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                flags
            )

            val builder = NotificationBuilder(applicationContext, "SUR_CHANNEL_OTHER")
            builder.setContentTitle("Отмена распаковки обновления")
            builder.setContentText("Зайдите в лаунчер для завершения скачивания обновления")

            builder.category = Notification.CATEGORY_ERROR
            builder.notification.icon = R.drawable.ic_notify_logo
            builder.color = Color.RED
            builder.contentIntent = pendingIntent
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                builder.priority = Notification.PRIORITY_DEFAULT
            }

            val notification = builder.build()
            NotificationManagerCompat.from(context).notify(
                11111,
                notification
            )

            // Cancellation still reports success to WorkManager, so the work is not rescheduled
            // automatically.
            Result.success()
        } catch (e: Exception) {
            prefs.setStatus("VALUE_WORK_UNZIP_UPDATE_FAILED ")
            logger.error(e, "Error while unzip update")

            // Errors get their own channel, separate from the success and cancellation channels,
            // so the user can manage them independently.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = ChannelFactory.create(
                    "SUR_CHANNEL_ERROR",
                    "Ошибки",
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "SUR"
                )
                ChannelRegistrar.register(context, channel)
            }

            val intent = Intent(context, SplashActivity::class.java)
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )

            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            val pendingIntent = PendingIntent.getActivity(
                context,
                1,
                intent,
                flags
            )

            val builder = NotificationBuilder(applicationContext, "SUR_CHANNEL_ERROR")
            builder.setContentTitle("Ошибка =(")
            builder.setContentText("Произошла ошибка во время распаковки обновления. Зайдите в лаунчер")

            builder.category = Notification.CATEGORY_ERROR
            builder.notification.icon = R.drawable.ic_notify_logo
            builder.color = Color.RED
            builder.contentIntent = pendingIntent
            builder.setFlag(Notification.FLAG_AUTO_CANCEL, true)

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                builder.priority = Notification.PRIORITY_DEFAULT
            }

            val notification = builder.build()
            NotificationManagerCompat.from(context).notify(
                11111,
                notification
            )
            // A failed extraction also returns success, so WorkManager never retries; recovery
            // relies on the user opening the launcher from the notification.
            Result.success()
        }
    }
}
