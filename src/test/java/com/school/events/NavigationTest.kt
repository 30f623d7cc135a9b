package com.school.events

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class NavigationTest : AppTest() {
    @Test
    fun tabsShowTheirTitlesAndKeepOneCopyEach() {
        for (tab in listOf("Классы", "Настройки", "Классы")) {
            compose.onNodeWithText(tab).performClick()
            // the top bar's title and the bottom bar's label
            assertEquals(2, compose.onAllNodesWithText(tab).fetchSemanticsNodes().size)
        }
        // Back leaves the tab for the start tab, not for the tab opened before it.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Мероприятия").assertExists()
    }
}
