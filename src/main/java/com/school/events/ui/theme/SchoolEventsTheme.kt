/*
 * Wraps app content in MaterialTheme with its default colours, type and shapes.
 */
package com.school.events.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun SchoolEventsTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
