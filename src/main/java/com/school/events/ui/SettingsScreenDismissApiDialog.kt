/*
 * Closes the API URL dialog by clearing its visibility flag, leaving the edit text and error
 * untouched.
 */
package com.school.events.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissApiDialog(
    private val showApiDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showApiDialogState.value = false
    }
}
