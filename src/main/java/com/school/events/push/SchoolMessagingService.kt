package com.school.events.push

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.school.events.MainActivity
import com.school.events.R
import com.school.events.data.EventsRepository
import com.school.events.ui.formatEventDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class SchoolMessagingService : FirebaseMessagingService() {
    companion object {
        private const val LOG_TAG = "SchoolMessagingService"
    }

    private val repository by lazy { EventsRepository() }
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Turns notification_type values into Russian headlines. An unknown or missing type returns
     * null, so the title chain in onMessageReceived moves on to its default.
     */
    private fun titleFromType(notificationType: String?): String? = when (notificationType) {
        "new" -> "Новое мероприятие!"
        "updated" -> "Мероприятие изменено"
        "rescheduled" -> "Мероприятие перенесено"
        "canceled" -> "Мероприятие отменено"
        else -> null
    }

    private fun composeBodyFromData(message: RemoteMessage): String? {
        val title = message.data["event_title"]?.trim().orEmpty()
        val datetime = message.data["event_datetime_start"]?.trim().orEmpty()
        val location = message.data["event_location"]?.trim().orEmpty()
        // When all three fields are blank this returns null, and onMessageReceived falls back to
        // the notification body. Otherwise each blank field gets a placeholder. For example, a
        // message with only a title gives the title, 'Дата не указана' and 'Локация не указана' on
        // three lines.
        if (title.isBlank() && datetime.isBlank() && location.isBlank()) return null

        val parts = listOf(
            title.ifBlank { "Без названия" },
            if (datetime.isBlank()) "Дата не указана" else formatEventDateTime(datetime),
            location.ifBlank { "Локация не указана" }
        )
        return parts.joinToString("\n")
    }

    override fun onNewToken(token: String) {
        ioScope.launch {
            // Both steps run in order inside one coroutine but have separate runCatching blocks,
            // so a failed topic subscription still lets token registration run.
            runCatching { FirebaseMessaging.getInstance().subscribeToTopic("school_all").await() }
                .onFailure { Log.w(LOG_TAG, "FCM topic subscribe failed", it) }
            runCatching { repository.registerDeviceToken(token) }
                .onFailure { Log.w(LOG_TAG, "Device token registration failed", it) }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // A deep_link ending in /event/42 gives 42. A link with no slash gives the whole string.
        val eventId = message.data["event_id"] ?: message.data["deep_link"]?.substringAfterLast("/")
        val notificationId = if (eventId != null) {
            // Hashing the event id keeps the notification id the same for one event. Different ids
            // can still produce the same hash.
            eventId.hashCode()
        } else if (message.messageId != null) {
            message.messageId.hashCode()
        } else {
            (System.currentTimeMillis() and 0x7FFFFFFF).toInt()
        }
        // A blank id, such as one from a deep_link ending in a slash, gets no deep link. It is
        // still hashed above and put into the extra.
        val deepLink = if (!eventId.isNullOrBlank()) {
            Uri.parse("school-events://event/$eventId")
        } else {
            null
        }
        val intent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = deepLink
            putExtra("event_id", eventId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Using the notification id as the request code gives each event its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras when the same event is pushed again.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Title order: the notification payload title, then a non-blank push_title, then the type
        // label, then a generic default.
        val title = message.notification?.title
            ?: message.data["push_title"]?.takeIf { it.isNotBlank() }
            ?: titleFromType(message.data["notification_type"])
            ?: "Новое мероприятие!"
        // The body order differs from the title: data-based text wins over the notification
        // payload body.
        val body = message.data["push_body"]?.takeIf { it.isNotBlank() }
            ?: composeBodyFromData(message)
            ?: message.notification?.body
            ?: "Откройте приложение, чтобы посмотреть детали"

        val notification = NotificationCompat.Builder(this, PushNotifications.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_EVENT)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // On Android 13 and later, a missing notification permission drops the message without
        // showing it. Earlier versions post with no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(LOG_TAG, "Skip notification: POST_NOTIFICATIONS permission not granted")
            return
        }

        NotificationManagerCompat.from(this).notify(notificationId, notification)
    }
}
