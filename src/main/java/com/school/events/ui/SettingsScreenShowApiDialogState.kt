/*
 * Creates a new Compose state for whether the API URL dialog is visible, starting hidden (false).
 */
package com.school.events.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SettingsScreenShowApiDialogState : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
