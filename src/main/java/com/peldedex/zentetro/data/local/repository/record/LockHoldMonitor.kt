/*
 * Times a block with the injected clock and warns when it ran longer than warnAfterMs.
 */
package com.peldedex.zentetro.data.local.repository.record

/**
 * Warns when the updateMutex is held longer than [warnAfterMs].
 */
class LockHoldMonitor(
    private val nowMs: () -> Long,
    private val warnAfterMs: Long = 1_000L,
    private val warn: (String) -> Unit,
) {
    inline fun <T> measure(label: String, block: () -> T): T {
        val start = now()
        try {
            return block()
        } finally {
            // Runs in finally, so the hold time is reported even when the block throws.
            report(label, now() - start)
        }
    }

    /**
     * PublishedApi lets the inlined measure body call this internal member.
     */
    @PublishedApi
    internal fun now(): Long = nowMs()

    @PublishedApi
    internal fun report(label: String, held: Long) {
        // The check is strict: with the default, 1000 ms is silent and 1001 ms warns.
        if (held > warnAfterMs) warn("updateMutex held $held ms for $label")
    }
}
