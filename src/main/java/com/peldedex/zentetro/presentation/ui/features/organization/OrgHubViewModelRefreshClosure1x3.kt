/*
 * Ends loading and resets the hub to having no organization.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import kotlinx.coroutines.CoroutineScope

/**
 * Clears the refresh flag and the organization data.
 */
internal class OrgHubViewModelRefreshClosure1x3(
    private val viewModel: OrgHubViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Count and role are reset too, so none of the old organization's data stays.
        viewModel.setState { state ->
            state.copy(isLoading = false, organization = null, membersCount = 0, role = null)
        }
    }
}
