/*
 * Models one event's detail load as loading, error message, or loaded event.
 */
package com.school.events.ui

import com.school.events.network.EventDetailDto

sealed interface DetailsState {
    data object Loading : DetailsState
    data class Error(val message: String) : DetailsState
    data class Data(val event: EventDetailDto) : DetailsState
}
