package com.school.events.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

import com.school.events.data.EventsRepository

import kotlinx.coroutines.CoroutineScope

@Composable
fun AnimatedContentScope.ClassesDestination(
    classesState: MutableState<ClassesState>,
    scope: CoroutineScope,
    repository: EventsRepository,
    entry: NavBackStackEntry,
) {
    // Reading classesState.value here means later changes to it recompose the screen; refresh
    // passes showLoading = true.
    ClassesScreen(
        state = classesState.value,
        onRetry = { refreshClasses(scope, classesState, repository, showLoading = true) },
    )
}
