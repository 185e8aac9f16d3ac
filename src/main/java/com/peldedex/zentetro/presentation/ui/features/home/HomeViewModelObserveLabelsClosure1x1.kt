/*
 * Receives each label list from a flow and replaces the labels held in the home view model's
 * state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Label
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class HomeViewModelObserveLabelsClosure1x1 (
    private val viewModel: HomeViewModel
) : FlowCollector<List<Label>> {

    /**
     * State is set on the main dispatcher.
     */
    override suspend fun emit(labels: List<Label>) = withContext(Dispatchers.Main) {
        viewModel.setState { copy(labels = labels) }
    }
}
