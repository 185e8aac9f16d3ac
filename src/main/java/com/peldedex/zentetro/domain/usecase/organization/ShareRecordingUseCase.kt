/*
 * Forwards a local recording id and a target organization id to the repository's shareRecording
 * and returns its Result as is, so any failure is reported only through that Result.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.RecordingShare
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository

/** Shares a local recording into an organization. */
class ShareRecordingUseCase(
    private val repository: OrganizationRepository,
) {
    suspend operator fun invoke(
        localRecordingId: Long,
        orgId: String,
    ): Result<RecordingShare> = repository.shareRecording(localRecordingId, orgId)
}
