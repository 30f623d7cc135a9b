/*
 * Holds system status fields decoded by kotlinx.serialization, where absent keys fall back to null
 * defaults.
 */
package com.school.events.network

import kotlinx.serialization.Serializable

@Serializable
data class SystemInfoDto(
    val app_name: String? = null,
    val app_env: String? = null,
    val app_version: String? = null,
    val push_topic: String? = null,
    val push_credentials_exists: Boolean? = null,
    val registered_devices: Int? = null,
)
