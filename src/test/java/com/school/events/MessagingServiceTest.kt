/*
 * Drives SchoolMessagingService directly under Robolectric, with no activity started. It covers
 * token registration with the local server, the notification a message posts and the intent its
 * tap carries, and how title and body are picked from the message fields. It also checks that
 * nothing is posted without the notification permission.
 */
package com.school.events

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.school.events.data.EventsRepository
import com.school.events.push.PushNotifications
import com.school.events.push.SchoolMessagingService
import com.school.events.ui.formatEventDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    @get:Rule
    val api = ApiStandInRule()

    private val app = ApplicationProvider.getApplicationContext<SchoolEventsApplication>()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    private val service = Robolectric.setupService(SchoolMessagingService::class.java)

    @Test
    fun newTokenIsRegisteredWithTheBackend() {
        service.onNewToken("token-from-fcm")
        // Registration finishes off the test thread, so the test polls the server's device count
        // for up to ten seconds rather than checking once.
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking { EventsRepository().getSystemInfo() }.registered_devices != 1) {
            assertTrue(System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    @Test
    fun pushPostsANotificationThatOpensTheEvent() {
        // Without this grant nothing would be posted, as the last test shows.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(RemoteMessage(mapOf("event_id" to "spring-fair", "notification_type" to "new")))
        val posted = manager.activeNotifications.single().notification
        assertEquals(PushNotifications.CHANNEL_ID, posted.channelId)
        // savedIntent is the intent inside the PendingIntent, so a tap opens MainActivity with the
        // event id both in the URI and in the extra.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals("school-events://event/spring-fair", tap.dataString)
        assertEquals("spring-fair", tap.getStringExtra("event_id"))
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
    }

    @Test
    fun titleAndBodyFollowTheirRules() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notification = RemoteMessage.Notification("Заголовок FCM", "Текст FCM")
        // Each case pairs a message with the expected title and body. An FCM title beats
        // push_title, and push_body beats the FCM text. A blank or missing title falls back to a
        // text chosen by notification_type, and unknown types also get a default. Any event field
        // builds the body from title, date and location, even over an FCM text. Missing fields get
        // their defaults.
        val cases = listOf(
            RemoteMessage(mapOf("push_title" to "Свой", "notification_type" to "new", "push_body" to "Тело"), notification)
                to ("Заголовок FCM" to "Тело"),
            RemoteMessage(mapOf("push_title" to "Свой", "notification_type" to "new"), RemoteMessage.Notification(null, "Текст FCM"))
                to ("Свой" to "Текст FCM"),
            RemoteMessage(mapOf("push_title" to " ", "notification_type" to "updated"))
                to ("Мероприятие изменено" to "Откройте приложение, чтобы посмотреть детали"),
            RemoteMessage(mapOf("notification_type" to "rescheduled", "event_title" to "Ярмарка",
                "event_datetime_start" to "2030-04-12T10:00:00+03:00", "event_location" to "Зал"), notification)
                to ("Заголовок FCM" to "Ярмарка\n${formatEventDateTime("2030-04-12T10:00:00+03:00")}\nЗал"),
            RemoteMessage(mapOf("notification_type" to "canceled", "event_location" to "Зал"))
                to ("Мероприятие отменено" to "Без названия\nДата не указана\nЗал"),
            RemoteMessage(mapOf("notification_type" to "other", "event_title" to "Ярмарка"))
                to ("Новое мероприятие!" to "Ярмарка\nДата не указана\nЛокация не указана"),
        )
        for ((index, case) in cases.withIndex()) {
            val (message, expected) = case
            // Each case gets its own event id, and the lookup below finds its notification by that
            // id's hashCode, so notifications left from earlier cases don't interfere.
            service.onMessageReceived(RemoteMessage(message.data + ("event_id" to "e$index"), message.notification))
            val extras = manager.activeNotifications.single { it.id == "e$index".hashCode() }.notification.extras
            assertEquals(expected.first, extras.getString(Notification.EXTRA_TITLE))
            assertEquals(expected.second, extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        }
    }

    @Test
    fun withoutPermissionNothingIsPosted() {
        service.onMessageReceived(RemoteMessage(mapOf("event_id" to "spring-fair")))
        // Idling the main looper lets anything queued there run before the count is read.
        ShadowLooper.idleMainLooper()
        assertEquals(0, manager.activeNotifications.size)
    }
}
