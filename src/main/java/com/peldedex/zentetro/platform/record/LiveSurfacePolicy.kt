package com.peldedex.zentetro.platform.record

/** Platform logic for the live recording surface. */
object LiveSurfacePolicy {

    // ── Pause (Live Activity): iOS 18+ only ─────────────────────────────

    private const val MIN_PAUSE_IOS_MAJOR = 18

    fun canPause(controlsEnabled: Boolean, systemVersion: String): Boolean =
        controlsEnabled && iosMajor(systemVersion) >= MIN_PAUSE_IOS_MAJOR

    /**
     * Takes the integer before the first dot, so "18.2" gives 18. Empty or unparsable input gives
     * 0, which disables pause.
     */
    fun iosMajor(systemVersion: String): Int =
        systemVersion.trim().substringBefore('.').toIntOrNull() ?: 0

    // ── Title length guard ─────────────────────────────────────────────
    // Keeps the displayed title bounded in length.

    const val MAX_TITLE_CHARS = 120

    fun payloadTitle(title: String?): String? {
        // Null, empty and blank titles all become null.
        val trimmed = title?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        if (trimmed.length <= MAX_TITLE_CHARS) return trimmed
        // take counts UTF-16 units, so the cut at 120 can split a surrogate pair. Dropping the
        // high half then leaves 119 chars.
        var cut = trimmed.take(MAX_TITLE_CHARS)
        // Don't end on a lone high surrogate (would produce a broken glyph).
        if (cut.last().isHighSurrogate()) cut = cut.dropLast(1)
        return cut
    }

    // ── Timestamps ──────────────────────────────────────────────────────────

    fun epochSeconds(epochMs: Long): Double = epochMs / 1000.0

    // ── Unavailable reason ──────────────────────────────────────────────────

    fun unavailableReason(status: String?, reason: String?): String = when {
        // "disabled" wins over any reason. A null status yields "error" even when a reason is
        // given.
        status == "disabled" -> "disabled"
        status == null -> "error"
        !reason.isNullOrBlank() -> reason
        else -> "error"
    }

    // ── Pause-button tap gating ─────────────────────────────────────────
    // Commands are only honored while a recorder exists. `pause` is honored only for a
    // running recording and `resume` only for one paused by the user or by an interruption,
    // so re-pressing a toggle already in the target state is a no-op. Unknown commands are refused.

    fun shouldHandleCommand(
        command: String,
        hasRecorder: Boolean,
        canPause: Boolean,
        isPaused: Boolean,
        isInterrupted: Boolean,
    ): Boolean {
        // Without a recorder every command is refused, including "end".
        if (!hasRecorder) return false
        return when (command) {
            "end" -> true
            "pause" -> canPause && !isPaused && !isInterrupted
            "resume" -> canPause && (isPaused || isInterrupted)
            else -> false
        }
    }

    // ── Auto-resume gating after interruption ends ──────────────────────
    // Resume only if the recording was stopped by the interruption AND the user did not
    // manually pause it.

    fun shouldAutoResume(
        shouldResume: Boolean,
        pausedByInterruption: Boolean,
        userPaused: Boolean,
    ): Boolean = shouldResume && pausedByInterruption && !userPaused

}
