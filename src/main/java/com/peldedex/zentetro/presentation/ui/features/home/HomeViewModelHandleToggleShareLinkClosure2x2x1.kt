/*
 * Runs as a suspend block that ignores its scope and records a successful enable for one
 * recording. It stores the returned URL, turns sharing on and clears the loading flag in a copied
 * share map, then replaces that map in state.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.data.remote.share.models.EnableShareResponse

import database.Recording

import kotlinx.coroutines.CoroutineScope

// Stores the enabled share link returned by the server.
internal class HomeViewModelHandleToggleShareLinkClosure2x2x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val currentShareState: ShareLinkState,
    private val response: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val currentStates =
            viewModel.currentState.shareLinkStates.toMutableMap()
        // Needs response to be an EnableShareResponse, because a value of any other type makes
        // this cast throw ClassCastException. All other fields come from the captured snapshot.
        currentStates[recording.id] =
            currentShareState.copy(shareUrl = (response as EnableShareResponse).url, isShareEnabled = true, isShareLinkLoading = false)
        // Hands setState a fresh map, so the map already held in state is never mutated.
        viewModel.setState { copyWithUpdatedStates(currentStates, this) }
    }

    private fun copyWithUpdatedStates(
        states: Map<Int, ShareLinkState>,
        state: HomeContract.State,
    ): HomeContract.State = state.copy(shareLinkStates = states)
}
