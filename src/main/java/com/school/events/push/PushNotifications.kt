/*
 * Sets up the high-importance channel that push notifications are posted to, and deletes the
 * channel registered under the older v2 id so that its settings no longer apply.
 */
package com.school.events.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

object PushNotifications {
    /**
     * The service builds its notifications with this id. Changing it creates a separate channel
     * rather than changing the settings of a channel that already exists.
     */
    const val CHANNEL_ID = "school_events_alerts_v3"
    private const val CHANNEL_NAME = "EduFlow"
    private const val CHANNEL_DESCRIPTION = "Important event notifications"

    fun createChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = CHANNEL_DESCRIPTION
            enableVibration(true)
            setShowBadge(true)
            lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
        }
        manager.createNotificationChannel(channel)
        manager.deleteNotificationChannel("school_events_alerts_v2")
    }
}
