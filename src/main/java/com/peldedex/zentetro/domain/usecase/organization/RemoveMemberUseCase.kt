/*
 * Passes an organization id and a user id straight to the repository's removeMember and returns
 * its Result unchanged, adding no checks of its own.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

/** Removes a member from an organization. */
class RemoveMemberUseCase(
    private val repository: OrganizationRepository,
) {
    suspend operator fun invoke(orgId: String, userId: String): Result<Unit> =
        repository.removeMember(orgId, userId)
}
