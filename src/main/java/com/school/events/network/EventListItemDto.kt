/*
 * Serializable event-list entry whose property names match the JSON keys; only id is required, and
 * absent fields decode to null.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class EventListItemDto(
    val id: String,
    val title: String? = null,
    val datetime_start: String? = null,
    val location: String? = null,
    val banner_image_url: String? = null
)
