/*
 * Renders one lazy-list row as a clickable elevated card for the event at the given index. The
 * click handler is an OpenEventAction remembered per callback and event, so a recomposition with
 * the same pair reuses the same instance. EventCardContent builds the card body: an optional
 * banner, then the title, the formatted start time and the location, each with a placeholder when
 * missing.
 */
package com.school.events.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.school.events.network.EventListItemDto

@Composable
fun LazyItemScope.EventsItemContent(
    items: List<EventListItemDto>,
    index: Int,
    onOpenEvent: (EventListItemDto) -> Unit,
) {
    // Indexes straight into items, so index must lie in 0 until items.size or the call throws.
    val event = items[index]
    ElevatedCard(
        onClick = remember(onOpenEvent, event) { OpenEventAction(onOpenEvent, event) },
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        content = EventCardContent(event),
    )
}

/**
 * Hands the card's event to onOpenEvent.
 */
internal class OpenEventAction(
    private val onOpenEvent: (EventListItemDto) -> Unit,
    private val event: EventListItemDto,
) : () -> Unit {
    /**
     * Passes the event captured when the action was built, not whatever item later sits at that
     * index.
     */
    override fun invoke() {
        onOpenEvent(event)
    }
}

/**
 * The card's content: the banner when the event has one, then title, start time and location.
 */
internal fun EventCardContent(event: EventListItemDto): @Composable ColumnScope.() -> Unit = {
    event.banner_image_url?.takeIf { it.isNotBlank() }?.let { url ->
        AdaptiveCardImage(
            url = url,
            contentDescription = event.title,
            height = 160.dp,
            shape = MaterialTheme.shapes.large,
        )
    }
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Null and blank titles both fall back to fixed placeholder text, and the location line
        // below does the same, so the card never shows an empty text line.
        Text(event.title?.takeIf { it.isNotBlank() } ?: "Без названия", style = MaterialTheme.typography.titleMedium)
        Text(formatEventDateTime(event.datetime_start), style = MaterialTheme.typography.bodyMedium)
        Text(
            event.location?.takeIf { it.isNotBlank() } ?: "Локация не указана",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
