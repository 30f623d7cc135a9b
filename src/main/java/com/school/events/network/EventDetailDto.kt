/*
 * Event details decoded by kotlinx.serialization; absent optional keys become null or an empty
 * block list.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

/**
 * Decoding fails when id or status is absent.
 */
@Serializable
data class EventDetailDto(
    val id: String,
    val title: String? = null,
    val datetime_start: String? = null,
    val location: String? = null,
    val banner_image_url: String? = null,
    val status: String,
    val blocks: List<EventBlockDto> = emptyList(),
)
