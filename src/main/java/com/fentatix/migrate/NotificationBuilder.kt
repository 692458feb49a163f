package com.fentatix.migrate

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * A NotificationCompat.Builder whose settings are plain properties as well as chained setters: the
 * workers and screens set the title, text, colour, content intent, category, priority and flags,
 * and fields of [notification] (icon, ticker) directly.
 */
class NotificationBuilder(context: Context, channelId: String) {
    private val builder = NotificationCompat.Builder(context, channelId)

    /** The notification being built; its icon, tickerText and flags are read by [build]. */
    val notification = Notification()
    var color = NotificationCompat.COLOR_DEFAULT
    var contentIntent: PendingIntent? = null
    var category: String? = null
    var priority = NotificationCompat.PRIORITY_DEFAULT

    fun setContentTitle(title: CharSequence) = apply { builder.setContentTitle(title) }

    fun setContentText(text: CharSequence) = apply { builder.setContentText(text) }

    fun setCategory(category: String) = apply { this.category = category }

    fun setSmallIcon(icon: Int) = apply { notification.icon = icon }

    fun setColor(color: Int) = apply { this.color = color }

    fun setContentIntent(intent: PendingIntent) = apply { contentIntent = intent }

    fun setPriority(priority: Int) = apply { this.priority = priority }

    fun setFlag(mask: Int, value: Boolean) {
        notification.flags = if (value) notification.flags or mask else notification.flags and mask.inv()
    }

    fun build(): Notification = builder
        .setSmallIcon(notification.icon)
        .setTicker(notification.tickerText)
        .setColor(color)
        .setContentIntent(contentIntent)
        .setCategory(category)
        .setPriority(priority)
        .setOngoing(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        .setAutoCancel(notification.flags and Notification.FLAG_AUTO_CANCEL != 0)
        .build()

    companion object {
        private const val MAX_LENGTH = 5 * 1024

        /** The ticker text, cut to the length the system keeps. */
        fun limitLength(text: CharSequence): CharSequence =
            if (text.length > MAX_LENGTH) text.subSequence(0, MAX_LENGTH) else text
    }
}
