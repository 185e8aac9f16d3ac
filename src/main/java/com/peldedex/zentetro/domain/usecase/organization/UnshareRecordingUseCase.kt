/*
 * Removes a local recording's share with an organization by passing both ids to the repository and
 * returning its Result as is.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

class UnshareRecordingUseCase(
    private val repository: OrganizationRepository
) {
    suspend operator fun invoke(localRecordingId: Long, orgId: String): Result<Unit> =
        repository.unshareRecording(localRecordingId, orgId)
}
