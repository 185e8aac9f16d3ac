/*
 * Ends loading for one recording's share link and opens its share sheet, taking every other field
 * from the ShareLinkState captured at construction.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import database.Recording

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleCreateShareLinkClosure2x2(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val currentShareState: ShareLinkState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val updatedStates = viewModel.currentState.shareLinkStates.toMutableMap().apply {
            // The entry is built from the captured state, not the current map entry, so changes
            // made to it since capture are overwritten.
            this[recording.id] =
                currentShareState.copy(
                    isShareLinkLoading = false,
                    showShareLinkSheet = true
                )
        }

        viewModel.setState { copy(shareLinkStates = updatedStates) }
    }
}
