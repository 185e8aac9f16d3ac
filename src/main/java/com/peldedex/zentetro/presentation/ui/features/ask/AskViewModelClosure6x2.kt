/*
 * Maps each pair of Ask and note feature flags onto screen state: whether Ask is disabled, voice
 * input, feedback thumbs and history sync.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.flags.AskFeatureFlags
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlags
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelClosure6x2(
    private val viewModel: AskViewModel
) : FlowCollector<Pair<AskFeatureFlags, NoteFeatureFlags>> {
    override suspend fun emit(value: Pair<AskFeatureFlags, NoteFeatureFlags>) {
        val ask = value.first
        val note = value.second
        viewModel.setState {
            copy(
                askDisabled = viewModel.serverDisabled || !ask.enabled,
                voiceAvailable = ask.voiceInput,
                // Feedback is disabled if either Ask or feedback is off.
                showThumbs = note.noteFeedbackEnabled && ask.enabled,
                historySyncEnabled = ask.historySync
            )
        }
    }
}
