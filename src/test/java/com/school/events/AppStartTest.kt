/*
 * Starts the app through AppTest against the local test server. It checks the first screen and the
 * notification channel. It also checks that the timed refresh picks up edits to the server's data
 * file without showing the loading text.
 */
package com.school.events

import android.app.NotificationManager
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.school.events.push.PushNotifications
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.robolectric.RuntimeEnvironment

class AppStartTest : AppTest() {
    @Test
    fun startShowsEventsTabWithTopAndBottomBars() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is SchoolEventsApplication)
        // getNotificationChannel gives null for an unknown id, so reading importance fails the
        // test if startup created no such channel.
        val channel = app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(PushNotifications.CHANNEL_ID)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        compose.onNodeWithText("Мероприятия").assertExists()
        compose.onNodeWithText("События").assertExists()
        compose.onNodeWithText("Классы").assertExists()
        compose.onNodeWithText("Настройки").assertExists()
        compose.waitForText("Весенняя ярмарка")
    }

    @Test
    fun every30SecondsEventsClassesAndBackendReloadWithoutASpinner() {
        compose.waitForText("Весенняя ярмарка")
        // The server rereads this file on every request, so the next load sees a new version, a
        // renamed class and an extra event at the head of the array.
        api.dataFile.writeText(
            api.dataFile.readText().replace("1.4.0", "1.5.0").replace("\"9А\"", "\"9Я\"")
                .replace("\"events\": [", """"events": [{"id": "new", "title": "Новое событие", "datetime_start": "2030-01-01T10:00:00Z", "status": "published"},""")
        )
        // Moving the main looper 30 seconds ahead is what should trigger the reload; the next line
        // checks it ran without the loading text.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        compose.onNodeWithText("Загрузка мероприятий...").assertDoesNotExist()
        compose.waitForText("Новое событие")
        compose.onNodeWithText("Весенняя ярмарка").assertExists()
        compose.onNodeWithText("Классы").performClick()
        compose.onNodeWithText("9Я").assertExists()
        compose.onNodeWithText("Настройки").performClick()
        compose.onNodeWithText("version=1.5.0").assertExists()
    }
}
