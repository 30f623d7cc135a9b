package com.school.events

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val api = ApiStandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(api).around(compose)

    @Test
    fun startShowsEventsTabWithTopAndBottomBars() {
        assertTrue(RuntimeEnvironment.getApplication() is SchoolEventsApplication)
        compose.onNodeWithText("Мероприятия").assertExists()
        compose.onNodeWithText("События").assertExists()
        compose.onNodeWithText("Классы").assertExists()
        compose.onNodeWithText("Настройки").assertExists()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Весенняя ярмарка").fetchSemanticsNodes().isNotEmpty() }
    }
}
