package com.peldedex.zentetro.domain.usecase.features.usage

import com.peldedex.zentetro.data.remote.UsageApi
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.AiPoweredRecordingRepository
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Attributes a recording to the current usage period on first AI processing.
 *
 * Local bookkeeping (the "AI-powered" usage counter) is committed immediately so the displayed total stays
 * consistent regardless of network state. The server-side attribution row is fire-and-forget: if it fails
 * (offline, expired token, transient error) we accept the small drift rather than fail the AI flow.
 */
class MarkRecordingAiPoweredUseCase(
    private val aiPoweredRecordingRepository: AiPoweredRecordingRepository,
    private val usageRepository: UsageRepository,
    private val usageApi: UsageApi,
    private val getUserIdUseCase: GetUserIdUseCase
) {
    // Scope that outlives the suspending caller returning.
    private val backgroundScope = CoroutineScope(Dispatchers.IO)

    /**
     * Safe to call repeatedly for the same recording: only the first call in a period marks it and
     * bumps the count by one.
     */
    suspend operator fun invoke(recordingId: Long) {
        // Without a local counter there is no period to attribute to, so nothing is marked or
        // counted.
        val counter = usageRepository.getCounter(UsageCounterType.AI_POWERED_RECORDINGS) ?: return
        val periodStart = counter.periodStart

        // Already attributed this period → local count already includes it.
        if (aiPoweredRecordingRepository.isRecordingAiPowered(recordingId, periodStart)) return

        // Marking before incrementing keeps the per-period check above true for any later call
        // once the count has gone up.
        aiPoweredRecordingRepository.markRecordingAiPowered(recordingId, periodStart, counter.periodEnd)
        usageRepository.incrementLocalOnly(UsageCounterType.AI_POWERED_RECORDINGS, 1.0)

        // Fire-and-forget server attribution. Failures are caught here so they never reach the AI flow.
        backgroundScope.launch {
            try {
                // A failed user id lookup skips the server call silently, like any other failure
                // here.
                val userId = getUserIdUseCase(Unit).getOrNull() ?: return@launch
                usageApi.markRecordingAiPowered(userId, recordingId)
            } catch (e: Exception) {
                // Accepted drift.
            }
        }
    }
}
