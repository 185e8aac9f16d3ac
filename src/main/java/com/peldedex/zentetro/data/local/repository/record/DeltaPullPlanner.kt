package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.domain.model.user.UserRecording

/**
 * Pure inputs/outputs of the delta-pull decision.
 */
internal object DeltaPullPlanner {
    /**
     * Picks full or delta pull; the first matching condition wins, so an incomplete mirror forces
     * a full pull even when delta is enabled and a cursor exists.
     */
    fun mode(
        cursorIso: String?,
        localRowCount: Long,
        deltaEnabled: Boolean,
        mirrorIncomplete: Boolean,
    ): PullMode = when {
        // An incomplete mirror always needs a full pull.
        mirrorIncomplete -> PullMode.Full
        // With delta disabled, a stored cursor is ignored rather than cleared.
        !deltaEnabled -> PullMode.Full
        // A delta pull needs a cursor to resume from, so without one the pull is full.
        cursorIso == null -> PullMode.Full
        // An empty local mirror always needs a full pull.
        localRowCount == 0L -> PullMode.Full
        else -> PullMode.Delta(cursorIso)
    }

    /**
     * True when the failed attempt was a delta pull, i.e. its cursor should be
     * cleared.
     */
    fun clearCursorAfterFailure(failedMode: PullMode?): Boolean =
        failedMode is PullMode.Delta

    /**
     * End-of-pull cursor: the greatest value among the prior cursor and the
     * `updatedAt` of every fetched row.
     * Null when there is neither a prior cursor nor any row `updatedAt`.
     */
    fun nextCursor(
        previous: String?,
        rows: List<UserRecording>,
    ): String? = (rows.mapNotNull { it.updatedAt } + listOfNotNull(previous)).maxOrNull()
}
