/*
 * Runs as a WorkManager job that empties the game's external files folder, extracts files.zip from
 * the app's external cache into it and reports the outcome. doWork clears any earlier result
 * notification and deletes the target folder. It then promotes the job to the foreground with an
 * ongoing progress notification and hands off to unzipCache. unzipCache records the outcome in
 * Prefs as a status string, sets WORK_DONE only on success, and posts one result notification
 * under ID 11111 that opens SplashActivity. Every path that unzipCache catches returns success, so
 * WorkManager does not retry the job on its own.
 */
package com.fentatix.migrate.ui.cache

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.fentatix.game.R
import com.fentatix.game.launcher.activity.SplashActivity
import java.io.File
import java.util.concurrent.CancellationException
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.ChannelRegistrar
import com.fentatix.migrate.Logger
import com.fentatix.migrate.Prefs
import com.fentatix.migrate.RuntimeFlags
import com.fentatix.migrate.unzipArchive

/**
 * The extra Logger parameter means WorkManager's default factory, which looks for a (Context,
 * WorkerParameters) constructor, cannot create this worker; it has to be built by a custom
 * factory.
 */
class CacheWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
    private val logger: Logger,
) : CoroutineWorker(appContext, workerParams) {

    private val prefs: Prefs by lazy { Prefs(appContext) }
    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Resolved on first use with a trailing slash so file names can be appended directly, as in
     * cacheDirPath + "files.zip". If externalCacheDir is null, string interpolation yields the
     * path "null/".
     */
    private val cacheDirPath: String by lazy {
        "${appContext.externalCacheDir?.absolutePath}/"
    }
    /**
     * Extraction target, built from the shared external storage root plus a fixed package folder.
     * doWork deletes it before extraction and unzipArchive writes into it.
     */
    private val filesPath: String by lazy {
        "${Environment.getExternalStorageDirectory().absolutePath}/Android/data/com.fentatix.game/files/"
    }

    override suspend fun doWork(): Result {
        // Success, cancel and error notifications all share ID 11111, so this clears whichever one
        // an earlier run left behind.
        NotificationManagerCompat.from(appContext).cancel(11111)

        // Removes the previous extraction so the archive is unpacked into an empty folder.
        // deleteRecursively returns false if any entry could not be removed, and the run continues
        // either way.
        val wasDelete = File(filesPath).deleteRecursively()
        logger.info("Delete cache: ${if (wasDelete) "Success" else "Failed"}")

        // Notification channels exist only from Android 8.0. On older versions the channel ID
        // passed to the builder below is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val loadUnzipChannel = ChannelFactory.create(
                "SUR_CHANNEL_LOAD_UNZIP",
                "Загрузка", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
            )
            notificationManager.createNotificationChannel(loadUnzipChannel)
        }
        val notification = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_LOAD_UNZIP")
            .setContentTitle("Распаковка файлов")
            .setTicker("Распаковка файлов")
            .setSmallIcon(R.drawable.ic_notify_logo)
            .setColor(Color.RED)
            .setContentText("Осталось совсем немного")
            .setOngoing(true)
            .build()
        // Makes the worker a foreground service before the long extraction starts. Its
        // notification uses ID 22, which is kept distinct from the result ID 11111.
        setForeground(ForegroundInfo(22, notification))
        return unzipCache()
    }

    /**
     * Removes the whole external cache folder, files.zip included. It is called only after
     * unzipArchive has returned normally.
     */
    private fun deleteCache() {
        val cacheFile = File(cacheDirPath)
        val wasDelete = cacheFile.deleteRecursively()
        logger.info("Delete cache: ${if (wasDelete) "Success" else "Failed"}")
    }

    /**
     * Posts a tappable, auto-cancelling notification on the success channel under the caller's ID.
     * Tapping it starts SplashActivity as the root of a fresh task.
     */
    private fun showNotification(title: String, text: String, id: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val successChannel = ChannelFactory.create(
                "SUR_CHANNEL_SUCCESS",
                "Установка", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
            )
            ChannelRegistrar.register(appContext, successChannel)
        }
        val intent = Intent(appContext, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 1 is reused by every notification in this class. FLAG_IMMUTABLE is passed
        // only from API 23, where the flag exists.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            appContext,
            1,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        )
        val builder = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_SUCCESS")
            .setContentTitle(title)
            .setContentText(text)
            .setCategory(Notification.CATEGORY_ERROR)
            .setSmallIcon(R.drawable.ic_notify_logo)
            .setColor(Color.RED)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Up to Android 7.1 there are no channels, so the priority decides how prominent the
        // notification is. Later versions take that from the channel's importance instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
        }

        NotificationManagerCompat.from(appContext).notify(id, builder.build())
    }

    /**
     * On success the steps run in a set order: extract, delete the cache, write the status and
     * flag, then notify. This keeps WORK_DONE from being set until the files are in place. Both
     * failure branches write the FAILED status and leave WORK_DONE unset.
     */
    private suspend fun unzipCache(): Result {
        try {
            unzipArchive(cacheDirPath + "files.zip", filesPath)
            // The cache, and the archive in it, is deleted only after unzipArchive returns. A thrown
            // extraction error therefore leaves files.zip in place.
            deleteCache()
            prefs.setStatus("VALUE_WORK_UNZIP_SUCCESS")
            prefs.setFlag(RuntimeFlags.WORK_DONE)

            showNotification(
                "Установка завершена успешно",
                "Приятной игры =)", 11111
            )
        } catch (e: CancellationException) {
            // Coroutine cancellation surfaces as this JVM exception type, which kotlinx.coroutines
            // aliases. This catch must stay before the Exception catch below, which would
            // otherwise take it.
            prefs.setStatus("VALUE_WORK_UNZIP_FAILED")
            logger.error(e, "User cancel unzip cache process")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val otherChannel = ChannelFactory.create(
                    "SUR_CHANNEL_OTHER",
                    "Другие уведомления", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
                )
                ChannelRegistrar.register(appContext, otherChannel)
            }
            val intent = Intent(appContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                appContext,
                1,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )
            val builder = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_OTHER")
                .setContentTitle("Отмена распаковки")
                .setContentText("Вы отменили распаковку. Зайдите в лаунчер для распаковки файлов")
                .setCategory(Notification.CATEGORY_ERROR)
                .setSmallIcon(R.drawable.ic_notify_logo)
                .setColor(Color.RED)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }

            // Posting under ID 11111 replaces any earlier result notification, and the next doWork
            // clears it.
            NotificationManagerCompat.from(appContext).notify(11111, builder.build())

        } catch (e: Exception) {
            // Any other Exception ends here, whether thrown by extraction, cache deletion or the
            // Prefs writes. It sets the same FAILED status and notification ID as the cancel path;
            // only the channel and wording differ.
            prefs.setStatus("VALUE_WORK_UNZIP_FAILED")
            logger.error(e, "Error while unzip cache")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val errorChannel = ChannelFactory.create(
                    "SUR_CHANNEL_ERROR",
                    "Ошибки", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
                )
                ChannelRegistrar.register(appContext, errorChannel)
            }
            val intent = Intent(appContext, SplashActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            val pendingIntent: PendingIntent = PendingIntent.getActivity(
                appContext,
                1,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )

            val builder = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_ERROR")
                .setContentTitle("Ошибка =(")
                .setContentText("Произошла ошибка во время распаковки. Зайдите в лаунчер для продолжения")
                .setCategory(Notification.CATEGORY_ERROR)
                .setSmallIcon(R.drawable.ic_notify_logo)
                .setColor(Color.RED)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                builder.setPriority(NotificationCompat.PRIORITY_DEFAULT)
            }

            NotificationManagerCompat.from(appContext).notify(11111, builder.build())
        }

        // Every caught branch reaches this line, so the job reports success even when extraction
        // failed or was cancelled. The real outcome is recorded only in the Prefs status and the
        // notification.
        return Result.success()
    }
}
