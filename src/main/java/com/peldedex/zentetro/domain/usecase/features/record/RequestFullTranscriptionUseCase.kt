package com.peldedex.zentetro.domain.usecase.features.record

import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository

/**
 * "Start full transcription". Delegates to the repository and, when a request is
 * actually queued, refreshes the plan limits in the background. For any other result
 * nothing else happens.
 */
class RequestFullTranscriptionUseCase(
    private val recordRepository: RecordRepository,
    private val planLimitsRepository: PlanLimitsRepository,
) {
    suspend operator fun invoke(recordingId: Int): FullTranscriptionResult {
        val result = recordRepository.requestFullTranscription(recordingId)
        // Only a QUEUED result triggers the plan-limits refresh; other results skip it.
        if (result == FullTranscriptionResult.QUEUED) {
            planLimitsRepository.refreshInBackground()
        }
        // The repository's result is returned unchanged either way.
        return result
    }
}
