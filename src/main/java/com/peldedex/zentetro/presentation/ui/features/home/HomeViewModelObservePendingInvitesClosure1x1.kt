/*
 * Receives each list of pending organization invites from a flow and stores it in the home view
 * model's state, replacing the previous list.
 */
package com.peldedex.zentetro.presentation.ui.features.home

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

internal class HomeViewModelObservePendingInvitesClosure1x1 (
    private val viewModel: HomeViewModel
) : FlowCollector<List<OrganizationInvite>> {

    /**
     * The state update runs on the main dispatcher.
     */
    override suspend fun emit(invites: List<OrganizationInvite>) = withContext(Dispatchers.Main) {
        viewModel.setState { copy(pendingInvites = invites) }
    }
}
