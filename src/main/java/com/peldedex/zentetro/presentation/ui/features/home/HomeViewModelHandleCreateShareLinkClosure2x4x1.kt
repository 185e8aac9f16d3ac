/*
 * Handles a failed share-link creation for one recording by clearing its loading flag and showing
 * an error dialog with the share-link error title and message.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.ErrorDialogContent

import database.Recording

import kotlinx.coroutines.CoroutineScope

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.share_link_error_message
import zentetro.composeapp.generated.resources.share_link_error_title

internal class HomeViewModelHandleCreateShareLinkClosure2x4x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val updatedStates = viewModel.currentState.shareLinkStates.toMutableMap().apply {
            // When no entry exists, a default ShareLinkState is used, so the map always ends up
            // holding an entry for this recording.
            val currentState = this[recording.id] ?: ShareLinkState()
            this[recording.id] = currentState.copy(isShareLinkLoading = false)
        }

        // The map and the error are set in one setState call, so both change together.
        viewModel.setState {
            copy(
                shareLinkStates = updatedStates,
                error = ErrorDialogContent(
                    title = Res.string.share_link_error_title,
                    message = Res.string.share_link_error_message
                )
            )
        }
    }
}
