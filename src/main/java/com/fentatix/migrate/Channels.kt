package com.fentatix.migrate

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/** Makes a notification channel (API 26+). */
object ChannelFactory {
    @RequiresApi(Build.VERSION_CODES.O)
    fun create(id: String, name: String, importance: Int, description: String): NotificationChannel =
        NotificationChannel(id, name, importance).apply { this.description = description }
}

/** Registers a notification channel with the system (API 26+). */
object ChannelRegistrar {
    @RequiresApi(Build.VERSION_CODES.O)
    fun register(context: Context, channel: NotificationChannel) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
