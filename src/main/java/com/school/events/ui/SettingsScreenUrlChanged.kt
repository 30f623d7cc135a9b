/*
 * Handles edits to the API URL field by storing the new text and clearing any earlier error.
 */
package com.school.events.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenUrlChanged(
    private val editApiUrlState: MutableState<String>,
    private val apiErrorState: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        editApiUrlState.value = value
        // Any stale rejection message disappears as soon as the user types.
        apiErrorState.value = null
    }
}
