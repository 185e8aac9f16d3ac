package com.peldedex.zentetro.platform.meeting

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update

/**
 * Holder that lets a caller hand a [MeetingRecordingContext] to the
 * next capture. The staged context is consumed once and then cleared,
 * so a stale context can't leak into a later unrelated capture.
 */
class MeetingRecordingContextProvider {

    /**
     * Starts as Empty so consume and peek never return null.
     */
    private val _context = MutableStateFlow(MeetingRecordingContext.Empty)
    val context: StateFlow<MeetingRecordingContext> = _context.asStateFlow()

    /**
     * Map of `fileName → context` for recordings whose context is
     * still needed later. Populated by [captureFor]; an entry is
     * removed by [consumeFor].
     */
    private val _pendingUploads =
        MutableStateFlow<Map<String, MeetingRecordingContext>>(emptyMap())

    /** Latest context the caller wants attached to the next capture. */
    fun set(
        linkedAccountId: String?,
        originNudgeId: String?,
        calendarEventId: String? = null,
        startSource: String? = null,
        meetingTitle: String? = null,
    ) {
        _context.value = MeetingRecordingContext(
            linkedAccountId = linkedAccountId,
            originNudgeId = originNudgeId,
            calendarEventId = calendarEventId,
            startSource = startSource,
            meetingTitle = meetingTitle,
        )
    }

    /**
     * Pop the current context. Returns [MeetingRecordingContext.Empty]
     * when nothing was set.
     */
    fun consume(): MeetingRecordingContext {
        // Not atomic: a set that lands between this read and the reset below is lost.
        val current = _context.value
        _context.value = MeetingRecordingContext.Empty
        return current
    }

    /**
     * Move the currently staged context into the upload map keyed by
     * [fileName], so it can later be looked up via [consumeFor].
     *
     * Empty contexts are cleared but not staged.
     */
    fun captureFor(fileName: String) {
        // Read and reset are two separate writes, not one atomic step. A set between them is wiped
        // without being staged.
        val current = _context.value
        _context.value = MeetingRecordingContext.Empty
        // Empty contexts are dropped, so consumeFor returns null rather than Empty for such a
        // file.
        if (!current.isEmpty) {
            // A second capture under the same fileName replaces the earlier entry.
            _pendingUploads.update { it + (fileName to current) }
        }
    }

    /**
     * Pop the staged context for [fileName], or null when nothing
     * was captured for it.
     */
    fun consumeFor(fileName: String): MeetingRecordingContext? {
        // getAndUpdate removes the key atomically, so two concurrent callers for one fileName
        // never both get the context.
        val previous = _pendingUploads.getAndUpdate { it - fileName }
        return previous[fileName]
    }

    /** Read without consuming. */
    fun peek(): MeetingRecordingContext = _context.value

    /**
     * Drops only the staged context. Entries already moved into the upload map are kept.
     */
    fun clear() {
        _context.value = MeetingRecordingContext.Empty
    }
}
