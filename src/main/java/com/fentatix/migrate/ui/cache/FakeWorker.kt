/*
 * Keeps a WorkManager job in the foreground with an ongoing "downloading" notification for as long
 * as RuntimeFlags.running stays true. It first clears any result notification under ID 11111 and
 * creates the loading channel on Android 8.0+. It then shows its notification under foreground ID
 * 22 and loops without suspending, returning success once the flag reads false.
 */
package com.fentatix.migrate.ui.cache

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import com.fentatix.game.R
import com.fentatix.migrate.ChannelFactory
import com.fentatix.migrate.RuntimeFlags

class FakeWorker(
    private val appContext: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(appContext, workerParams) {

    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override suspend fun doWork(): Result {
        NotificationManagerCompat.from(appContext).cancel(11111)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val loadUnzipChannel = ChannelFactory.create(
                "SUR_CHANNEL_LOAD_UNZIP",
                "Загрузка", NotificationManager.IMPORTANCE_DEFAULT, "SUR"
            )
            notificationManager.createNotificationChannel(loadUnzipChannel)
        }
        val builder = NotificationCompat.Builder(applicationContext, "SUR_CHANNEL_LOAD_UNZIP")
            .setContentTitle("Установка игры")
            .setTicker("Установка игры")
            .setSmallIcon(R.drawable.ic_notify_logo)
            .setColor(Color.RED)
            .setContentText("Скачиваем файлы")
            .setOngoing(true)
            .build()
        // Uses the same channel and foreground ID 22 as CacheWorker, so each one's progress
        // notification takes the other's place.
        setForeground(ForegroundInfo(22, builder))

        // Spins until the flag is cleared elsewhere
        while (RuntimeFlags.running) {

        }

        // Reached only after RuntimeFlags.running reads false. The loop never suspends, so it
        // cannot observe cancellation of the worker.
        return Result.success()
    }
}
