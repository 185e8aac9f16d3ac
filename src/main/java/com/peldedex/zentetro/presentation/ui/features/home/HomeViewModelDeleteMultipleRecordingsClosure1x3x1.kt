/*
 * Suspending step that replaces recordingList in the home view model's state with a new
 * ResourceUiState.Error built from its default arguments, copying other fields unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.model.ResourceUiState
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelDeleteMultipleRecordingsClosure1x3x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(
                recordingList = ResourceUiState.Error()
            )
        }
    }
}
