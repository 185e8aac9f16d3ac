/*
 * Runs as a suspend block that ignores its scope and sets the loading flag on one recording's
 * share link state, keyed by recording id.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Recording

import kotlinx.coroutines.CoroutineScope

// Marks the recording's share link as being fetched.
internal class HomeViewModelHandleToggleShareLinkClosure2x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val currentShareState: ShareLinkState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Works on a copy of the map, so the map held in state is replaced whole rather than
        // mutated.
        val currentStates =
            viewModel.currentState.shareLinkStates.toMutableMap()
        // Starts from the ShareLinkState captured at construction, not the map's current entry; a
        // missing id is simply added.
        currentStates[recording.id] = currentShareState.copy(isShareLinkLoading = true)
        viewModel.setState { copyWithUpdatedStates(currentStates, this) }
    }

    private fun copyWithUpdatedStates(
        states: Map<Int, ShareLinkState>,
        state: HomeContract.State,
    ): HomeContract.State = state.copy(shareLinkStates = states)
}
