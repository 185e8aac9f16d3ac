/*
 * Holds the state, incoming events and one-off effects for a screen that lists SharedWithMeNote
 * items, refreshes them and opens one by its share id.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface SharedWithMeContract {
    data class State(
        val notes: List<SharedWithMeNote> = emptyList(),
        val isLoading: Boolean = true,
        val isRefreshing: Boolean = false,
    ) : UiState {
        /**
         * Stays false while loading or refreshing; since isLoading starts true, the default empty
         * list does not count as empty.
         */
        val isEmpty: Boolean get() = !isLoading && !isRefreshing && notes.isEmpty()
    }

    sealed interface Event : UiEvent {
        /** Open a shared note identified by [shareId]. */
        data class OnOpen(val shareId: String) : Event

        data object OnRefresh : Event
    }

    sealed interface Effect : UiEffect {
        data class OpenNote(val sharedNoteId: Int, val shareId: String) : Effect
    }
}
