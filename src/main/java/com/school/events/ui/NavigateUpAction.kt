/*
 * Pops the top back stack entry once each time it is invoked.
 */
package com.school.events.ui

import androidx.navigation.NavHostController

internal class NavigateUpAction(
    private val navController: NavHostController,
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
