/*
 * Fetches pending invites through the organization repository, taking no arguments and leaving the
 * whole lookup to the repository.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

class ListPendingInvitesUseCase(
    private val repository: OrganizationRepository,
) {
    /**
     * This is a one-shot suspend call, and the list comes back wrapped in the repository's Result.
     */
    suspend operator fun invoke(): Result<List<OrganizationInvite>> =
        repository.listPendingInvitesForMe()
}
