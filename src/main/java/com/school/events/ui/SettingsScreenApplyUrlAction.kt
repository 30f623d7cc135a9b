/*
 * Applies the edited API base URL. On success it stores the applied value, closes the dialog,
 * refreshes all data and then re-registers push. If the URL is rejected, it shows the error
 * instead.
 */
package com.school.events.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.school.events.network.ApiClient

internal class SettingsScreenApplyUrlAction(
    private val context: Context,
    private val onRefreshAll: () -> Unit,
    private val onReRegisterPush: () -> Unit,
    private val editApiUrlState: MutableState<String>,
    private val currentApiUrlState: MutableState<String>,
    private val showApiDialogState: MutableState<Boolean>,
    private val apiErrorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        try {
            // The value returned by updateBaseUrl is shown, not the raw edit text.
            val applied = ApiClient.updateBaseUrl(context, editApiUrlState.value)
            currentApiUrlState.value = applied
            showApiDialogState.value = false
            onRefreshAll()
            onReRegisterPush()
        } catch (e: IllegalArgumentException) {
            apiErrorState.value = e.message ?: "Некорректный URL"
        }
    }
}
