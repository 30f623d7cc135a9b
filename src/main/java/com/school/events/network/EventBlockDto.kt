package com.school.events.network

import kotlinx.serialization.Serializable

/** Контентный блок события. */
@Serializable
data class EventBlockDto(
    val id: String,
    val event_id: String,
    val type: String,
    val text: String? = null,
    val image_url: String? = null,
    val sort_order: Int,
)
