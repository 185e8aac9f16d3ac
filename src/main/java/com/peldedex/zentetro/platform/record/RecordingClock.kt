package com.peldedex.zentetro.platform.record

import kotlin.time.Clock

/**
 * Drives the live recording timer. Timer is run from nowMs(), so it is
 * driven by the wall clock.
 */
class RecordingClock(private val nowMs: () -> Long = { Clock.System.now().toEpochMilliseconds() }) {
    var startedAtMs: Long? = null
        private set
    var pausedAtMs: Long? = null
        private set
    var pausedTotalMs: Long = 0
        private set// Total time of completed pauses

    // Start time shifted forward by completed pauses
    val effectiveStartMs: Long? get() = startedAtMs?.let { it + pausedTotalMs }

    fun start() {
        // Starting again discards any earlier pause state.
        startedAtMs = nowMs()
        pausedAtMs = null
        pausedTotalMs = 0
    }

    fun pause() {
        startedAtMs ?: return
        // A repeated pause keeps the first pause timestamp.
        if (pausedAtMs == null) {
            pausedAtMs = nowMs()
        }
    }

    fun resume() {
        val pausedAt = pausedAtMs ?: return
        // Clamped so a backwards wall-clock step cannot shrink the paused total.
        pausedTotalMs += (nowMs() - pausedAt).coerceAtLeast(0L)
        pausedAtMs = null
    }

    fun reset() {
        startedAtMs = null
        pausedAtMs = null
        pausedTotalMs = 0
    }

    /** Elapsed milliseconds, pausing the wall clock while paused. */
    fun elapsedMs(): Long {
        val effectiveStart = effectiveStartMs ?: return 0L
        // While paused, time freezes at the pause point. Example: start 0, pause 10s to 15s, now
        // 20s gives 15s.
        val end = pausedAtMs ?: nowMs()
        return (end - effectiveStart).coerceAtLeast(0L)
    }
}
