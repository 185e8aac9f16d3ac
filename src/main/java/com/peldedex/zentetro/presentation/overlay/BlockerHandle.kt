package com.peldedex.zentetro.presentation.overlay

/**
 * Handle for a "the user is interacting with me right now" entry. While any blockers are
 * outstanding the calm gate keeps pending requests from surfacing.
 */
interface BlockerHandle {

    /**
     * Releases this blocker; once every outstanding handle is removed the gate may let pending
     * requests surface again.
     */
    fun remove()
}
