package com.peldedex.zentetro.domain.folder

class FolderTargetLatch {
    private var pending: Long? = null
    private var active: Long? = null

    /**
     * The pending choice only changes while idle; calls made otherwise are ignored.
     */
    fun setPending(labelId: Long?, idle: Boolean) {
        if (idle) pending = labelId
    }

    /** Promote the pending choice to the active one. */
    fun begin() { active = pending }

    /** Replace both latches with [labelId]. */
    fun setActive(labelId: Long?) {
        // Setting both keeps current() consistent even after a later begin().
        active = labelId
        pending = labelId
    }

    /** Current target: active wins over pending. */
    fun current(): Long? = active ?: pending

    /** Return the active target and clear both latches. */
    fun take(): Long? = active.also { active = null; pending = null }

    fun clearPending() { pending = null }
    fun clearAll() { pending = null; active = null }
}
