/*
 * Runs as a suspend block that ignores its scope and handles a failed share toggle for one
 * recording. It clears that recording's loading flag in a copied share map and raises the share
 * link error dialog.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent

import database.Recording

import kotlinx.coroutines.CoroutineScope

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_link_error_title
import zentetro.composeapp.generated.resources.share_link_toggle_error_message

// Stops fetching and shows the share link error dialog.
internal class HomeViewModelHandleToggleShareLinkClosure2x3x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val currentShareState: ShareLinkState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The map is copied so the current state is not mutated before setState runs.
        val currentStates =
            viewModel.currentState.shareLinkStates.toMutableMap()
        // Only loading is cleared; enabled flag and URL keep the captured snapshot's values, so
        // the toggle is not applied.
        currentStates[recording.id] = currentShareState.copy(isShareLinkLoading = false)
        // A single setState writes both the map and the error, so the cleared flag and the dialog
        // appear in the same state.
        viewModel.setState {
            copy(
                shareLinkStates = currentStates,
                error =
                    ErrorDialogContent(
                        Res.string.share_link_error_title,
                        Res.string.share_link_toggle_error_message,
                    ),
            )
        }
    }
}
