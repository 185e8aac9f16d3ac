/*
 * Suspending step that sets recordingList to a new ResourceUiState.Loading built from its default
 * arguments in the home view model's state, copying other fields unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.model.ResourceUiState
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelGetRecordingListClosure3x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            copy(
                recordingList = ResourceUiState.Loading(),
            )
        }
    }
}
