/*
 * Runs as a suspend block that ignores its scope and records a disabled share link for one
 * recording, keyed by its id.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Recording

import kotlinx.coroutines.CoroutineScope

// Marks the recording's share link as disabled.
internal class HomeViewModelHandleToggleShareLinkClosure2x2x2(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val currentShareState: ShareLinkState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The map is copied so the state's own map stays untouched until setState swaps it.
        val currentStates =
            viewModel.currentState.shareLinkStates.toMutableMap()
        // Only the two flags change; shareUrl and other fields keep the captured snapshot's
        // values.
        currentStates[recording.id] = currentShareState.copy(isShareEnabled = false, isShareLinkLoading = false)
        viewModel.setState { copyWithUpdatedStates(currentStates, this) }
    }

    private fun copyWithUpdatedStates(
        states: Map<Int, ShareLinkState>,
        state: HomeContract.State,
    ): HomeContract.State = state.copy(shareLinkStates = states)
}
