/*
 * Copies each emitted custom prompt list into the view model's customPrompts state.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import database.CustomPrompt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveCustomPromptsClosure1x1(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<List<CustomPrompt>> {
    /**
     * The state update runs on Dispatchers.Main, and each new list replaces the old one whole.
     */
    override suspend fun emit(customPrompts: List<CustomPrompt>) =
        withContext(Dispatchers.Main) { viewModel.setState { copy(customPrompts = customPrompts) } }
}
