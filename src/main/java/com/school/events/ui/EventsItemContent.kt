package com.school.events.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.school.events.network.EventListItemDto

@Composable
fun LazyItemScope.EventsItemContent(
    items: List<EventListItemDto>,
    index: Int,
    onOpenEvent: (EventListItemDto) -> Unit,
) {
    // The index must be within items, or this throws.
    val event = items[index]
    // The click action is remembered per handler and event, so recompositions reuse it until
    // either changes.
    ElevatedCard(
        onClick = remember(onOpenEvent, event) { OpenEventAction(onOpenEvent, event) },
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        content = EventCardContent(event),
    )
}
