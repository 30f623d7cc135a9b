/*
 * Draws a full-width outlined button inside a lazy list item that calls the supplied push
 * re-registration callback when tapped.
 */
package com.school.events.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class SettingsScreenReRegisterButton(
    private val onReRegisterPush: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The callback is passed straight through, so each tap runs it directly.
        OutlinedButton(onClick = onReRegisterPush, modifier = Modifier.fillMaxWidth()) {
            Text("Перерегистрировать устройство")
        }
    }
}
