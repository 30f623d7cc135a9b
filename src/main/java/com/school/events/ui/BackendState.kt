/*
 * Models a backend info load as loading, a loaded snapshot, or an error message.
 */
package com.school.events.ui

sealed interface BackendState {
    data object Loading : BackendState
    data class Data(val info: BackendInfoUi) : BackendState
    data class Error(val message: String) : BackendState
}
