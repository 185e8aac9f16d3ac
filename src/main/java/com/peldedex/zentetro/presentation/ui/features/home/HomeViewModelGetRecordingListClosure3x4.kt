/*
 * Coroutine block that marks the home screen's recording list as failed by putting an error value
 * into the view model's state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.model.ResourceUiState
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelGetRecordingListClosure3x4(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState { it.copy(recordingList = ResourceUiState.Error()) }
    }
}
