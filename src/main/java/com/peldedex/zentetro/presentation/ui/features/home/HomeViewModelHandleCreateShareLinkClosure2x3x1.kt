/*
 * Stores the result of creating a share link for one recording: the response's URL and enabled
 * flag, loading cleared, and the share sheet shown.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.data.remote.share.models.CreateShareResponse

import database.Recording

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelHandleCreateShareLinkClosure2x3x1(
    private val viewModel: HomeViewModel,
    private val recording: Recording,
    private val createShareResponse: CreateShareResponse
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val updatedStates = viewModel.currentState.shareLinkStates.toMutableMap().apply {
            // A fresh ShareLinkState replaces the whole entry, so any field not set here takes its
            // default instead of keeping the earlier value.
            this[recording.id] =
                ShareLinkState(
                    shareUrl = createShareResponse.url,
                    isShareEnabled = createShareResponse.isEnabled,
                    isShareLinkLoading = false,
                    showShareLinkSheet = true
                )
        }

        viewModel.setState { copy(shareLinkStates = updatedStates) }
    }
}
