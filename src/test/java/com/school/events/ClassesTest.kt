/*
 * Checks the Classes tab: the order and headings of the top list, and the empty, restored and
 * error states reached through its reload button.
 */
package com.school.events

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class ClassesTest : AppTest() {
    @Test
    fun topClassesByPointsThenNameSplitIntoTop3AndRest() {
        compose.onNodeWithText("Классы").performClick()
        compose.waitForText("Топ-3")
        val shown = compose.shownTexts()
        // Slicing from the first heading to the last class checks where the headings sit between
        // class names, not just the names.
        assertEquals(
            listOf("Топ-3", "7А", "7Б", "8В", "Остальные", "9А", "10Б"),
            shown.subList(shown.indexOf("Топ-3"), shown.indexOf("10Б") + 1),
        )
    }

    @Test
    fun emptyAndErrorStatesOfferReload() {
        compose.onNodeWithText("Классы").performClick()
        compose.waitForText("Топ-3")
        val full = api.dataFile.readText()
        // The regex empties the classes array in place; it stops at the first ']' after the key.
        api.dataFile.writeText(full.replace(Regex("\"classes\": \\[[^]]*]"), "\"classes\": []"))
        compose.scrollToAndClick("Обновить")
        compose.waitForText("Список классов пуст")
        api.dataFile.writeText(full)
        compose.onNodeWithText("Обновить").performClick()
        compose.waitForText("Топ-3")
        // With the server closed the next reload fails, which should show the error with a retry
        // button.
        api.server.close()
        compose.scrollToAndClick("Обновить")
        compose.waitForText("Ошибка")
        compose.onNodeWithText("Повторить").assertExists()
    }
}
