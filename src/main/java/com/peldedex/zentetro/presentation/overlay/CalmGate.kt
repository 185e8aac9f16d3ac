package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect

/**
 * Pure predicate used by the coordinator to decide whether a queued request may surface
 * right now.
 */
object CalmGate {

    /** How long a screen must have been entered before a non-prompt request on it is eligible. */
    const val VISIT_SETTLE_MS: Long = 500L

    /**
     * How long an anchored tip's anchor must keep an unchanged window position before the tip
     * may surface.
     */
    const val ANCHOR_STABLE_MS: Long = 500L

    /** How long a prompt waits on the current screen before it may surface. */
    const val PROMPT_DWELL_MS: Long = 3000L

    /**
     * Whether the request may surface at [nowMs]; true once [nextCalmAtMs] is non-null and not
     * later than [nowMs].
     *
     * @param kind what kind of overlay this is; [OverlayKind.SYSTEM] requests surface as soon as
     *   there are no blockers and the host is resumed. [OverlayKind.PROMPT] requests additionally
     *   wait [PROMPT_DWELL_MS] on the current screen, other kinds [VISIT_SETTLE_MS]. A
     *   [OverlayKind.TIP] with an anchor also needs the anchor's bounds to be non-empty and fully
     *   inside [windowBounds].
     * @param nowMs current time as [System.currentTimeMillis].
     * @param hasBlockers the UI-level "don't interrupt now" signal.
     * @param lifecycleResumed whether the host activity is currently resumed.
     * @param imeVisible whether the soft keyboard is showing; blocks everything but SYSTEM.
     * @param visitStartedAtMs when the current screen was last entered, or null if the
     *   screen isn't registered yet.
     * @param needsAnchor whether the current request carries a screen anchor.
     * @param anchorBounds current window bounds of the anchor element, or null if not yet
     *   registered.
     * @param anchorStableSinceMs since when [anchorBounds] has kept its current position (null if
     *   unknown). The tip waits until it has been unchanged for [ANCHOR_STABLE_MS].
     * @param windowBounds the host window's bounds, used to check the anchor is fully inside the
     *   visible area. Null blocks an anchored TIP.
     */
    fun isCalm(
        nowMs: Long,
        kind: OverlayKind,
        hasBlockers: Boolean,
        lifecycleResumed: Boolean,
        imeVisible: Boolean,
        visitStartedAtMs: Long?,
        needsAnchor: Boolean = false,
        anchorBounds: Rect? = null,
        anchorStableSinceMs: Long? = null,
        windowBounds: Rect? = null,
    ): Boolean {
        // Delegates so both functions share one rule set; isCalm only checks whether that instant
        // has already arrived.
        val at = nextCalmAtMs(
            nowMs, kind, hasBlockers, lifecycleResumed, imeVisible, visitStartedAtMs,
            needsAnchor, anchorBounds, anchorStableSinceMs, windowBounds,
        )
        // A null instant means waiting alone never helps, so it is never calm.
        return at != null && at <= nowMs
    }

    /**
     * The earliest [System.currentTimeMillis]-based instant at which this request may
     * surface, assuming no state changes in the meantime besides the dwell elapsing.
     * Returns null if no amount of waiting alone will make it eligible — it needs a
     * blocker to clear, [imeVisible] to go away, the lifecycle to resume, the screen to be
     * entered, or (for a TIP with an anchor) the anchor to be known and fully visible. For
     * [OverlayKind.SYSTEM] this is simply "now" whenever nothing blocks it. An anchored TIP
     * additionally holds for [ANCHOR_STABLE_MS] of an unchanged window position.
     */
    fun nextCalmAtMs(
        nowMs: Long,
        kind: OverlayKind,
        hasBlockers: Boolean,
        lifecycleResumed: Boolean,
        imeVisible: Boolean,
        visitStartedAtMs: Long?,
        needsAnchor: Boolean = false,
        anchorBounds: Rect? = null,
        anchorStableSinceMs: Long? = null,
        windowBounds: Rect? = null,
    ): Long? {
        // Blockers and a non-resumed host stop every kind, SYSTEM included, so this check must
        // stay before the SYSTEM shortcut.
        if (hasBlockers || !lifecycleResumed) return null
        // SYSTEM skips the keyboard, visit and anchor checks entirely.
        if (kind == OverlayKind.SYSTEM) return nowMs
        // The keyboard blocks only non-SYSTEM kinds, which is why this sits after the SYSTEM
        // return.
        if (imeVisible) return null
        // Without a registered visit there is no start to count the settle time from.
        val visitStart = visitStartedAtMs ?: return null
        // For example, a screen entered at 10000 makes a PROMPT ready at 13000 and any other kind
        // at 10500.
        val settle = if (kind == OverlayKind.PROMPT) PROMPT_DWELL_MS else VISIT_SETTLE_MS
        var readyAt = visitStart + settle
        // Anchor checks apply only to a TIP that asked for one; other kinds ignore the anchor
        // arguments.
        if (kind == OverlayKind.TIP && needsAnchor) {
            val bounds = anchorBounds ?: return null
            val stableSince = anchorStableSinceMs ?: return null
            val inner = windowBounds ?: return null
            // An empty anchor or one not fully inside the window isn't a valid target yet.
            if (bounds.isEmpty || !inner.containsInclusive(bounds)) return null
            // The tip waits for whichever is later, visit settle or anchor stability; visit at
            // 10000 and stable since 10800 gives 11300.
            val stableAt = stableSince + ANCHOR_STABLE_MS
            readyAt = maxOf(readyAt, stableAt)
        }
        // Clamped to nowMs so a past ready time reads as "now" and never as an earlier instant.
        return maxOf(readyAt, nowMs)
    }

    /** Full-visibility check: [inner] lies entirely within [this]. Inclusive so an edge-flush target still counts as fully visible. */
    private fun Rect.containsInclusive(inner: Rect): Boolean =
        inner.left >= left && inner.top >= top && inner.right <= right && inner.bottom <= bottom
}
