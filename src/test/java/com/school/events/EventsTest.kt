/*
 * Checks the events list and the event details screen against the sample data served by the local
 * server. The server rereads that data file on each request, so tests edit it between steps to
 * reach empty, error and changed states. The list and error cases reload through the settings
 * action or the retry and refresh buttons.
 */
package com.school.events

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.school.events.data.EventsRepository
import com.school.events.ui.formatEventDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EventsTest : AppTest() {
    @Test
    fun upcomingEventsShowAsCardsSoonestFirst() {
        compose.waitForText("Весенняя ярмарка")
        // The expected text comes from the app's own formatter, so the check follows whatever
        // format it produces.
        compose.onNodeWithText(formatEventDateTime("2030-04-12T10:00:00+03:00")).assertExists()
        compose.onNodeWithText("Спортзал").assertExists()
        compose.onNodeWithText("Локация не указана").assertExists()
        compose.onNodeWithText("Прошедший концерт").assertDoesNotExist()
        // Comparing the cards' top edges checks that the sooner event sits above the later one.
        val tops = listOf("День науки", "Весенняя ярмарка").map {
            compose.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top
        }
        assertTrue(tops[0] < tops[1])
        // Fetches the list through the repository, which should turn the last event's relative
        // banner path into a full URL on this server.
        val banner = runBlocking { EventsRepository().getUpcomingEvents() }.last().banner_image_url
        assertEquals("${api.server.url}media/banner.png", banner)
    }

    @Test
    fun detailsShowBlocksInSortOrderAndBackReturnsToList() {
        compose.waitForText("Весенняя ярмарка")
        compose.onNodeWithText("Весенняя ярмарка").performClick()
        compose.waitForText("Приходите всей семьёй", substring = true)
        compose.onNodeWithText("Детали мероприятия").assertExists()
        compose.onNodeWithText("События").assertDoesNotExist()
        // Each block is expected to show as its data class's text. The filter keeps only nodes
        // whose text starts that way, and each block's id is read from that text.
        val blocks = compose.onAllNodesWithText("EventBlockDto(", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
            .filter { it.startsWith("EventBlockDto(") }
        // b2 before b1 is the order the blocks' sort values call for.
        assertEquals(listOf("b2", "b1"), blocks.map { it.substringAfter("id=").substringBefore(",") })
        assertTrue(blocks[1].contains("image_url=${api.server.url}media/photo.png"))
        compose.onNodeWithContentDescription("Назад").performClick()
        compose.waitForText("Мероприятия")
        compose.onNodeWithText("День науки").assertExists()
    }

    @Test
    fun detailsErrorButtonReloadsTheEvent() {
        compose.waitForText("День науки")
        // Renaming the id makes the details request get a 404 while the list on screen still holds
        // the old id.
        api.dataFile.writeText(api.dataFile.readText().replace("\"science-day\"", "\"renamed\""))
        compose.onNodeWithText("День науки").performClick()
        compose.waitForText("Ошибка")
        api.dataFile.writeText(api.dataFile.readText().replace("\"renamed\"", "\"science-day\""))
        compose.onNodeWithText("Повторить").performClick()
        compose.waitForText("title=День науки", substring = true)
    }

    @Test
    fun emptyListShowsNoDataAndRefreshLoadsNewEvents() {
        compose.waitForText("День науки")
        val full = api.dataFile.readText()
        // Moving every 2030 date to 2010 puts all events before now, so the server's list comes
        // back empty.
        api.dataFile.writeText(full.replace("2030-", "2010-"))
        compose.onNodeWithText("Настройки").performClick()
        // This action clears the list before reloading, so the Events tab cannot keep the earlier
        // cards.
        compose.scrollToAndClick("Сбросить список и обновить")
        compose.onNodeWithText("События").performClick()
        compose.waitForText("Нет данных")
        api.dataFile.writeText(full)
        compose.onNodeWithText("Обновить").performClick()
        compose.waitForText("День науки")
    }

    @Test
    fun unreachableApiShowsErrorWithRetry() {
        compose.waitForText("День науки")
        api.server.close()
        compose.onNodeWithText("Настройки").performClick()
        compose.scrollToAndClick("Сбросить список и обновить")
        compose.onNodeWithText("События").performClick()
        compose.waitForText("Ошибка")
        compose.onNodeWithText("Повторить").assertExists()
        // No card from the earlier load may remain once the reload has failed.
        assertTrue(compose.onAllNodesWithText("День науки").fetchSemanticsNodes().isEmpty())
    }
}
