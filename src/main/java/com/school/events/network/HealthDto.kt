/*
 * Health-check response: status is required, and a missing version decodes to null.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class HealthDto(
    val status: String,
    val version: String? = null
)
