/*
 * Represents class-list loading as one of four states, with Empty kept separate from Data holding
 * items.
 */
package com.school.events.ui

import com.school.events.network.ClassItemDto

sealed interface ClassesState {
    data object Loading : ClassesState
    data class Error(val message: String) : ClassesState
    data object Empty : ClassesState
    data class Data(val items: List<ClassItemDto>) : ClassesState
}
