package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

const val POST_SIGN_IN_SYNC_TIMEOUT_MS = 15_000L

/**
 * Suspends until a sync completing at or after [sinceEpochSeconds] is reported by
 * [lastSyncEpochSeconds], or until [timeoutMs] elapses. Returns `true` only when a fresh sync
 * was observed in time, `false` on timeout.
 */
suspend fun awaitSyncSince(
    sinceEpochSeconds: Long,
    timeoutMs: Long = POST_SIGN_IN_SYNC_TIMEOUT_MS,
    pollMs: Long = 500L,
    lastSyncEpochSeconds: () -> Long,
): Boolean = withTimeoutOrNull(timeoutMs) {
    // Comparison is inclusive, so a sync stamped in the same second as the start counts as fresh.
    // With the defaults that is at most about 30 polls before the 15-second timeout.
    while (lastSyncEpochSeconds() < sinceEpochSeconds) delay(pollMs)
    // Reached only if the loop exits before the timeout cancels it, so null from the timeout maps
    // to false.
    true
} ?: false
