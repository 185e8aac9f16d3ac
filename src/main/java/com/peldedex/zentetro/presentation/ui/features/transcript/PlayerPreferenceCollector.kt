package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

class PlayerPreferenceCollector(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Boolean> {
    /**
     * Every emission updates the remembered choice, including ones for shared notes.
     */
    override suspend fun emit(saved: Boolean) {
        // Remembered on the view model even when the state is not updated.
        viewModel.savedPlayerChoice = saved
        // Shared notes keep their player visibility untouched by the saved preference.
        if (viewModel.currentState.sharedNote != null) return
        // The shared-view flag still reaches the visibility rule, though a non-null shared note
        // already returned.
        viewModel.setState {
            copy(isPlayerVisible = NoteTextActions.playerVisible(saved, isSharedView))
        }
    }
}
