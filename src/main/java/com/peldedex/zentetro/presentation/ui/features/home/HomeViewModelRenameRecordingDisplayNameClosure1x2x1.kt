/*
 * A suspend block taking a CoroutineScope that, when invoked, updates HomeViewModel's state
 * through setState.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.presentation.model.ResourceUiState
import kotlinx.coroutines.CoroutineScope

/** Puts the screen's resource state into an error. */
internal class HomeViewModelRenameRecordingDisplayNameClosure1x2x1(
    private val viewModel: HomeViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            // Only recordingList changes; copy keeps the rest, and Error() is built with its
            // default arguments.
            copy(recordingList = ResourceUiState.Error())
        }
    }
}
