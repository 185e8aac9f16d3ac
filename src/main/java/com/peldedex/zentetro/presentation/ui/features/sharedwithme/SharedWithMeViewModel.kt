/*
 * Feeds the shared-with-me list from the repository's observed notes into state and tracks
 * repository sync with an isRefreshing flag. Events either start a refresh or emit a one-shot
 * OpenNote effect.
 */
package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logSharedWithMeOpened
import com.peldedex.zentetro.domain.model.share.sharedWithMeNoteId
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import kotlinx.coroutines.launch

class SharedWithMeViewModel(
    private val repository: SharedWithMeRepository,
    analyticsHelper: AnalyticsHelper,
) : BaseViewModel<SharedWithMeContract.Event, SharedWithMeContract.State, SharedWithMeContract.Effect>() {

    init {
        analyticsHelper.logSharedWithMeOpened()
        // The collector lives as long as screenModelScope. Each emission replaces the list and
        // clears isLoading, so loading ends with the first emitted value, not when sync finishes.
        screenModelScope.launch {
            repository.observe().collect { notes ->
                setState { copy(notes = notes, isLoading = false) }
            }
        }
        refresh()
    }

    override fun createInitialState(): SharedWithMeContract.State = SharedWithMeContract.State()

    override fun handleEvent(event: SharedWithMeContract.Event) {
        when (event) {
            SharedWithMeContract.Event.OnRefresh -> refresh()
            is SharedWithMeContract.Event.OnOpen -> setEffect {
                SharedWithMeContract.Effect.OpenNote(
                    sharedNoteId = sharedWithMeNoteId(event.shareId),
                    shareId = event.shareId,
                )
            }
        }
    }

    private fun refresh() {
        // This guard drops a refresh request while a sync is already running.
        if (currentState.isRefreshing) return
        setState { copy(isRefreshing = true) }
        screenModelScope.launch {
            try {
                repository.sync()
            } finally {
                setState { copy(isRefreshing = false) }
            }
        }
    }
}
