/*
 * Describes one navigation entry by its route string, visible title and icon.
 */
package com.school.events.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val route: String,
    val title: String,
    val icon: ImageVector,
)
