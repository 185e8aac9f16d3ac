/*
 * Invites an email address into an organization by delegating the whole request to the
 * organization repository.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

class InviteMemberUseCase(
    private val repository: OrganizationRepository
) {
    /**
     * Neither orgId nor email is checked here, and the repository's Result is returned as is.
     */
    suspend operator fun invoke(
        orgId: String,
        email: String,
    ): Result<OrganizationInvite> = repository.inviteMember(orgId, email)
}
