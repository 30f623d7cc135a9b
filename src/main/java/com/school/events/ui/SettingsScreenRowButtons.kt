/*
 * Renders a row of two equal-width outlined buttons for a lazy list item. The first calls
 * onRefreshAll and the second calls onRefreshBackend, matching their labels.
 */
package com.school.events.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsScreenRowButtons(
    private val onRefreshAll: () -> Unit,
    private val onRefreshBackend: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on both buttons splits the width left after the 12 dp gap evenly; a 332
            // dp row gives each button 160 dp.
            OutlinedButton(onClick = onRefreshAll, modifier = Modifier.weight(1f)) {
                Text("Сбросить список и обновить")
            }
            OutlinedButton(onClick = onRefreshBackend, modifier = Modifier.weight(1f)) {
                Text("Обновить только с сервера")
            }
        }
    }
}
