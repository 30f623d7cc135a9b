package com.school.events.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.school.events.data.EventsRepository

import kotlinx.coroutines.CoroutineScope

@Composable
fun AnimatedContentScope.EventsDestination(
    eventsState: MutableState<EventsState>,
    navController: NavHostController,
    scope: CoroutineScope,
    repository: EventsRepository,
    entry: NavBackStackEntry,
) {
    // Opening an event pushes its details route on top of this screen; a user-triggered refresh
    // always passes showLoading = true.
    EventsScreen(
        state = eventsState.value,
        onOpenEvent = { navController.navigate(Routes.eventDetails(it)) },
        onRetry = { refreshEvents(scope, repository, eventsState, showLoading = true) },
    )
}
