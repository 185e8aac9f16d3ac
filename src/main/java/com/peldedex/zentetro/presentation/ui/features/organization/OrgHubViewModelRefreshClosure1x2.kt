/*
 * Writes a refreshed organization, its member count, the user's role and the user ID into the hub
 * state in one copy, which ends the loading phase.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.OrgRole
import com.peldedex.zentetro.domain.model.organization.Organization
import kotlinx.coroutines.CoroutineScope

/**
 * Applies successfully refreshed data to state.
 *
 * Updates: currentUserId, organization, membersCount, myRole, isRefreshing=false.
 */
internal class OrgHubViewModelRefreshClosure1x2(
    private val viewModel: OrgHubViewModel,
    private val org: Organization,
    private val userId: String,
    private val membersCount: Int,
    private val role: OrgRole,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // errorMessage is not touched here; the 1x1 refresh closure is what clears it.
        viewModel.setState { state ->
            state.copy(
                isLoading     = false,
                currentUserId = userId,
                organization  = org,
                membersCount  = membersCount,
                role          = role,
            )
        }
    }
}
