/*
 * Turns each emitted invite list into a count on the hub state, written on the main dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Listens to the pending-invites flow and writes the latest count
 * into [OrgHubState.pendingInvitesCount] on [Dispatchers.Main].
 */
internal class OrgHubViewModelObservePendingInvitesClosure1x1(
    private val viewModel: OrgHubViewModel,
) : FlowCollector<List<OrganizationInvite>> {
    override suspend fun emit(value: List<OrganizationInvite>) {
        // emit suspends until this write finishes, so upstream waits before sending its next list.
        withContext(Dispatchers.Main) {
            // Only the size is kept: three invites give 3, and an empty list gives 0.
            viewModel.setState { state ->
                state.copy(pendingInvitesCount = value.size)
            }
        }
    }
}
