/*
 * Draws one bottom bar item for each entry in navItems and switches tabs on click. An item counts
 * as selected when its route matches the current destination or any parent graph in that
 * destination's hierarchy, so nested screens keep their tab highlighted. Clicks go through
 * OpenBottomDestinationAction, which pops back to the graph's start destination and saves state
 * first.
 */
package com.school.events.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

@Composable
internal fun RowScope.SchoolEventsNavBarItems(
    destination: NavDestination?,
    navController: NavHostController,
) {
    navItems.forEach { item ->
        val selected = destination?.hierarchy?.any { it.route == item.route } == true
        NavigationBarItem(
            selected = selected,
            onClick = OpenBottomDestinationAction(navController, item),
            icon = { Icon(item.icon, contentDescription = item.title) },
            label = { Text(item.title, maxLines = 1, softWrap = false, overflow = TextOverflow.Ellipsis) },
        )
    }
}

internal class OpenBottomDestinationAction(
    private val navController: NavHostController,
    private val item: NavItem,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(item.route) {
            // Keep a single copy of each tab and bring back its saved state.
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}
