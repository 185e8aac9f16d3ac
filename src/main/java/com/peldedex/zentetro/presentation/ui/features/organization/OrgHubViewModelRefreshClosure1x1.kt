/*
 * Starts a refresh on the hub state by raising the loading flag and dropping any earlier error.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import kotlinx.coroutines.CoroutineScope

/**
 * Prepares state for refresh operation.
 *
 * Marks isRefreshing=true, clears error.
 */
internal class OrgHubViewModelRefreshClosure1x1(
    private val viewModel: OrgHubViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The other refresh closures here set isLoading back to false.
        viewModel.setState { state ->
            state.copy(isLoading = true, errorMessage = null)
        }
    }
}
