package com.peldedex.zentetro.presentation.model

import org.jetbrains.compose.resources.StringResource

/**
 * The load state of one piece of screen data, as ManagementResourceUiState draws it.
 */
sealed interface ResourceUiState<out T> {
    /** Loaded; [data] may itself be null where T is nullable. */
    data class Success<T>(val data: T) : ResourceUiState<T>

    /** Loading, with an optional [message] shown under the spinner. */
    data class Loading(val message: StringResource? = null) : ResourceUiState<Nothing>

    /** Failed; [message] is shown as is. */
    data class Error(val message: String = "") : ResourceUiState<Nothing>

    /** Loaded, but there is nothing to show. */
    data object Empty : ResourceUiState<Nothing>

    /** Nothing asked for yet. */
    data object Idle : ResourceUiState<Nothing>
}
