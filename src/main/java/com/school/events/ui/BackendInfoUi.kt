package com.school.events.ui

/**
 * Display values for the backend info view; holds no logic.
 */
data class BackendInfoUi(
    val version: String,
    val status: String,
    val appName: String,
    val appEnv: String,
    val pushTopic: String,
    val pushCreds: Boolean,
    val registeredDevices: Int,
)
