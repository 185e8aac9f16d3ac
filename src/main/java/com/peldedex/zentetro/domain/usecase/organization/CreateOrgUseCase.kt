/*
 * Creates an organization by passing its name straight to the organization repository.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

class CreateOrgUseCase(
    private val repository: OrganizationRepository
) {
    /**
     * The repository's Result is returned unchanged, and the name is not checked here.
     */
    suspend operator fun invoke(name: String): Result<Organization> =
        repository.createOrganization(name)
}
