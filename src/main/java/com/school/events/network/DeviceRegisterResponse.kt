/*
 * Serializable reply holding one ok flag, which input must supply since it has no default.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterResponse(
    val ok: Boolean
)
