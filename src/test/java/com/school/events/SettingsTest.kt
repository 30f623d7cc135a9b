/*
 * Checks the Settings tab. It covers the server status lines and the error once the server is
 * gone. It also covers the API URL dialog: a valid URL is trimmed, saved and reloaded from, bad
 * input shows an error, and cancel keeps the old URL.
 */
package com.school.events

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import com.school.events.network.ApiClient
import com.school.events.stub.SchoolApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class SettingsTest : AppTest() {
    @Test
    fun backendStatusShowsHealthAndSystemInfo() {
        compose.onNodeWithText("Настройки").performClick()
        compose.waitForText("registered_devices=1")
        // Each line shows one field of the health or system info reply; the local server takes
        // these from the data file or fixed values.
        for (line in listOf("health=ok", "version=1.4.0", "name=School Events API", "env=stub",
            "push_topic=school_all", "push_credentials=false")) {
            compose.onNodeWithText(line).assertExists()
        }
        api.server.close()
        compose.scrollToAndClick("Обновить только с сервера")
        compose.waitForText("Ошибка backend:")
    }

    @Test
    fun validUrlIsNormalisedSavedAndReloadsEverything() {
        // A second server on a copy of the data with one title changed, so the Events tab shows
        // which server the app now reads.
        val otherData = File(api.dataFile.parentFile, "other.json")
        otherData.writeText(api.dataFile.readText().replace("День науки", "День химии"))
        SchoolApiStandIn(otherData).use { other ->
            compose.onNodeWithText("Настройки").performClick()
            compose.waitForText("registered_devices=1")
            compose.scrollToAndClick("Изменить API URL")
            // The spaces and the missing trailing slash check the trimming and slash updateBaseUrl
            // applies.
            typeUrl("  ${other.url.trimEnd('/')}  ")
            compose.onNodeWithText("Сохранить").performClick()
            compose.onNodeWithText("API: ${other.url}").assertExists()
            compose.onNodeWithText("Base URL API").assertDoesNotExist()
            compose.waitForText("registered_devices=1")
            compose.onNodeWithText("События").performClick()
            compose.waitForText("День химии")

            // A new start of the app reads the saved URL.
            compose.activity.application.onCreate()
            // After onCreate and recreate, ApiClient must still hold the second server's URL,
            // which could come only from the preferences updateBaseUrl wrote.
            compose.activityRule.scenario.recreate()
            assertEquals(other.url, ApiClient.currentBaseUrl())
            compose.onNodeWithText("Настройки").performClick()
            compose.onNodeWithText("API: ${other.url}").assertExists()
        }
    }

    @Test
    fun badUrlShowsItsErrorAndCancelKeepsTheOldUrl() {
        compose.onNodeWithText("Настройки").performClick()
        compose.scrollToAndClick("Изменить API URL")
        typeUrl("not a url")
        compose.onNodeWithText("Сохранить").performClick()
        compose.onNodeWithText("Некорректный URL", substring = true).assertExists()
        compose.onNodeWithText("Base URL API").assertExists()
        // Editing the text clears the error, but saving an empty field brings it back.
        typeUrl("")
        compose.onNodeWithText("Некорректный URL", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Сохранить").performClick()
        compose.onNodeWithText("Некорректный URL", substring = true).assertExists()
        compose.onNodeWithText("Отмена").performClick()
        compose.onNodeWithText("Base URL API").assertDoesNotExist()
        compose.onNodeWithText("API: ${api.server.url}").assertExists()
        // Cancel leaves ApiClient on exactly the URL the rule set before the activity started.
        assertEquals(api.server.url, ApiClient.currentBaseUrl())
    }

    // Sets the field's text as typing would, without focusing it (a focused field's cursor keeps
    // Compose from getting idle here).
    private fun typeUrl(text: String) {
        compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }
    }
}
