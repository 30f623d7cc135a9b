/*
 * Serializable body sending fcm_token, with platform defaulting to "android" when unset.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class DeviceRegisterRequest(
    val fcm_token: String,
    val platform: String = "android"
)
