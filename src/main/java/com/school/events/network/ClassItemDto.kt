/*
 * Serializable class record whose total_points becomes 0 when decoded input omits it.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class ClassItemDto(
    val id: String,
    val name: String,
    val grade: Int,
    val letter: String,
    val total_points: Int = 0
)
