/*
 * Ends loading and shows a refresh exception's message as the hub error.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import kotlinx.coroutines.CoroutineScope

/**
 * Applies refresh error to state.
 *
 * Updates: isRefreshing=false, error=message.
 */
internal class OrgHubViewModelRefreshClosure1x4(
    private val viewModel: OrgHubViewModel,
    private val e: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // e.message may be null, which leaves errorMessage null and shows no error text.
        viewModel.setState { state ->
            state.copy(isLoading = false, errorMessage = e.message)
        }
    }
}
