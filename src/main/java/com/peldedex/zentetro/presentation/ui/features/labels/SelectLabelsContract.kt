/*
 * Declares the state, incoming events and one-off effect of a label selection screen, built on the
 * shared UiState, UiEvent and UiEffect types.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import database.Label

interface SelectLabelsContract {
    /**
     * Selection is kept as a set of label ids, so an id appears at most once; filteredLabels is
     * stored apart from labels.
     */
    data class State(
        val labels: List<Label> = emptyList(),
        val selectedLabelIds: Set<Long> = emptySet(),
        val searchQuery: String = "",
        val filteredLabels: List<Label> = emptyList(),
        val showLabelAssignedSnackbar: Boolean = false,
        val snackbarMessage: String? = null
    ) : UiState

    sealed interface Event : UiEvent {
        data class UpdateSearchQuery(val query: String) : Event
        /**
         * Carries the whole Label, not only its id.
         */
        data class ToggleLabel(val label: Label) : Event
        data object DismissSnackbar : Event
    }

    sealed interface Effect : UiEffect {
        data object LabelsUpdated : Effect
    }
}
