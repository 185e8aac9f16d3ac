/*
 * Applies the saved hidden preference for the player dock to the screen state through
 * NotePlayerDockRules, unless the current state is a shared view.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.transcript.component.player.NotePlayerDockRules
import kotlinx.coroutines.flow.FlowCollector

class PlayerHiddenPreferenceCollector(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(savedHidden: Boolean) {
        // A shared view ignores the saved dock preference.
        if (viewModel.currentState.isSharedView) return
        // The new dock value is derived from the current one and the saved preference.
        viewModel.setState { copy(playerDock = NotePlayerDockRules.onPrefChanged(playerDock, savedHidden)) }
    }
}
