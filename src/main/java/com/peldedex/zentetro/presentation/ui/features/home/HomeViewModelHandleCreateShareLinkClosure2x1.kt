/*
 * Marks one recording's share link as loading in the view model state, keeping its other fields
 * and every other recording's entry unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Recording

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleCreateShareLinkClosure2x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // toMutableMap gives a copy, so the map held in state is not changed before setState.
        val currentShareLinkStates = viewModel.currentState.shareLinkStates.toMutableMap()
        // A recording with no entry yet starts from a default ShareLinkState.
        val currentShareState = currentShareLinkStates[recording.id] ?: ShareLinkState()
        currentShareLinkStates[recording.id] = currentShareState.copy(isShareLinkLoading = true)

        viewModel.setState { copy(shareLinkStates = currentShareLinkStates) }
    }
}
