/*
 * Checks push setup from the Settings tab. It covers the token registered at start and the topic
 * subscription, and that re-registering adds no device. It also checks the error shown when the
 * server is gone and the notification permission request.
 */
package com.school.events

import android.Manifest
import android.content.Context
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    @Test
    fun startRegistersTheTokenAndReRegisteringAddsNoDevice() {
        compose.onNodeWithText("Настройки").performClick()
        compose.waitForText("registered_devices=1")
        // The token and topic set are read from these preferences so the shown 8-character prefix
        // can be matched to the real token.
        val fcm = compose.activity.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE)
        val token = fcm.getString("token", null)!!
        compose.onNodeWithText("Токен зарегистрирован (${token.take(8)}...)").assertExists()
        assertEquals(setOf("school_all"), fcm.getStringSet("topics", null))

        compose.scrollToAndClick("Перерегистрировать устройство")
        compose.waitForText("Токен зарегистрирован", substring = true)
        // The server keeps tokens in a set, so sending the same token again leaves the count at
        // one.
        compose.onNodeWithText("registered_devices=1").assertExists()
    }

    @Test
    fun failedRegistrationShowsItsError() {
        compose.onNodeWithText("Настройки").performClick()
        compose.waitForText("registered_devices=1")
        api.server.close()
        compose.scrollToAndClick("Перерегистрировать устройство")
        compose.waitForText("Ошибка регистрации push:", substring = true)
    }

    @Test
    fun notificationPermissionIsAskedForWhenNotGranted() {
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in asked.requestedPermissions)
    }
}
