/*
 * Receives each list of custom prompts from a flow and puts it into the home view model's state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.CustomPrompt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class HomeViewModelObserveCustomPromptsClosure1x1 (
    private val viewModel: HomeViewModel
) : FlowCollector<List<CustomPrompt>> {

    /**
     * Switches to the main dispatcher before updating state.
     */
    override suspend fun emit(prompts: List<CustomPrompt>) = withContext(Dispatchers.Main) {
        viewModel.setState { copy(customPrompts = prompts) }
    }
}
