package com.peldedex.zentetro.presentation.overlay

/**
 * How a request was resolved.
 */
enum class OverlayOutcome {
    /**
     * Ways a request can end; nothing shown here maps a value to its producer's action.
     */
    Done,
    GotIt,
    SkippedAll,
    Dismissed,
    Preempted,
    Expired,
}
