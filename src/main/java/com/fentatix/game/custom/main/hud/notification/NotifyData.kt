/*
 * Immutable record holding a notification's type, duration, title and description.
 */
package com.fentatix.game.custom.main.hud.notification

data class NotifyData(
    val type: Int,
    val duration: Int,
    val title: String,
    val description: String
)
