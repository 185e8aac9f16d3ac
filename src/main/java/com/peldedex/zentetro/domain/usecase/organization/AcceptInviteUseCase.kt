package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

/**
 * Both inviteId and code default to null and are forwarded unchecked, so which one is required, or
 * what happens when neither is given, is left to the repository.
 */
class AcceptInviteUseCase(
    private val repository: OrganizationRepository
) {
    /**
     * Accept an invite, identified either by [inviteId] or by an invite
     * [code]. The [switchTeam] flag is passed through to the repository.
     */
    suspend operator fun invoke(
        inviteId: String? = null,
        code: String? = null,
        switchTeam: Boolean = false,
    ): Result<Organization> = repository.acceptInvite(inviteId, code, switchTeam)
}
