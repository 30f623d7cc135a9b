/*
 * Supplies a fresh Compose state for the settings screen's API error message, starting with no
 * error (null).
 */
package com.school.events.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SettingsScreenApiErrorState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
