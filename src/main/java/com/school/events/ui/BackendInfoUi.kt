/*
 * Groups backend health, app identity and push readiness into one immutable value.
 */
package com.school.events.ui

data class BackendInfoUi(
    val appVersion: String,
    val healthStatus: String,
    val appName: String,
    val appEnv: String,
    val pushTopic: String,
    val pushCredentialsReady: Boolean,
    val registeredDevicesCount: Int,
)
