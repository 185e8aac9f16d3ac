/*
 * A suspend block, which ignores the scope it is given, publishes a finished member load into the
 * view model's state. It clears the loading flag and sets owner status, members and invites in one
 * state copy.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import kotlinx.coroutines.CoroutineScope

internal class OrgMembersViewModelLoadClosure1x2x1(
    private val viewModel: OrgMembersViewModel,
    private val isOwner: Boolean,
    private val activeMembers: List<OrganizationMember>,
    private val invites: List<OrganizationInvite>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.setState {
            // Copying keeps every field not named here, such as errorMessage, as it was.
            it.copy(
                isLoading = false,
                isCurrentUserOwner = isOwner,
                members = activeMembers,
                // The lambda's receiver is the state, whose own (old) invites a bare `invites` reads.
                invites = this@OrgMembersViewModelLoadClosure1x2x1.invites,
            )
        }
    }
}
