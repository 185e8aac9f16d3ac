package com.peldedex.zentetro.domain.usecase.share

import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.share.SharedWithMeRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Keeps the shared-with-me data synced for a signed-in session. A sync starts when a user is
 * present and sharedWithMeEnabled is on, and is cancelled when either of them changes.
 *
 * Each sync is retried over a bounded backoff schedule until the repository reports success.
 */
class SharedWithMeSessionSync(
    private val signedInUserIds: Flow<String?>,
    private val flagsProvider: NoteFeatureFlagsProvider,
    private val repository: SharedWithMeRepository,
    private val retryBackoffMs: List<Long> = DEFAULT_BACKOFF_MS,
) {
    suspend fun run() {
        val identity = signedInUserIds.distinctUntilChanged()
        val enabled = flagsProvider.observe()
            .map { it.sharedWithMeEnabled }
            .distinctUntilChanged()
        // Mapping to null when the flag is off makes a flag change and a sign-out look the same,
        // and collectLatest cancels any running sync when the value changes. The later
        // distinctUntilChanged stops a repeated flag emission for the same user from restarting
        // the sync.
        identity.combine(enabled) { userId, on -> if (on) userId else null }
            .distinctUntilChanged()
            .collectLatest { userId ->
                if (userId != null) syncWithRetry()
            }
    }

    private suspend fun syncWithRetry() {
        // One attempt per entry, so the default gives five attempts. Once the list runs out
        // without success, nothing more happens until the user or flag changes. An empty list
        // means no attempt.
        for (delayMs in retryBackoffMs) {
            if (delayMs > 0) delay(delayMs)
            if (repository.sync()) return
        }
    }

    private companion object {
        /**
         * The first entry is 0 so the first attempt runs at once. The rest are waits before each
         * retry, adding up to 185 seconds.
         */
        val DEFAULT_BACKOFF_MS = listOf(0L, 5_000L, 15_000L, 45_000L, 120_000L)
    }
}
