/*
 * Represents event-list loading as loading, error, empty, or items, keeping Empty apart from Data.
 */
package com.school.events.ui

import com.school.events.network.EventListItemDto

sealed interface EventsState {
    data object Loading : EventsState
    data class Error(val message: String) : EventsState
    data object Empty : EventsState
    data class Data(val items: List<EventListItemDto>) : EventsState
}
