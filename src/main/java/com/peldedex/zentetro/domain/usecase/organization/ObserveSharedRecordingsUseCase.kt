/*
 * Exposes shared recordings as a Flow from the organization repository, rather than as a single
 * Result like the other use cases here.
 */
package com.peldedex.zentetro.domain.usecase.organization

import com.peldedex.zentetro.domain.model.organization.SharedRecordingView
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import kotlinx.coroutines.flow.Flow

class ObserveSharedRecordingsUseCase(
    private val repository: OrganizationRepository
) {
    /**
     * This is not a suspend function because it only hands back the repository's Flow, which
     * callers collect to receive lists.
     */
    operator fun invoke(): Flow<List<SharedRecordingView>> =
        repository.observeSharedRecordings()
}
