package com.peldedex.zentetro.platform.meeting

/**
 * Optional context the caller can attach when starting a meeting capture.
 */
data class MeetingRecordingContext(
    val linkedAccountId: String?,
    val originNudgeId: String?,
    val calendarEventId: String? = null,
    /** Tag for where the capture was started from. */
    val startSource: String? = null,
    /** Human label for the meeting (e.g. "Weekly sync"). */
    val meetingTitle: String? = null,
) {
    // meetingTitle alone does not make a context non-empty.
    val isEmpty: Boolean
        get() = linkedAccountId == null && originNudgeId == null && calendarEventId == null && startSource == null

    /**
     * Shared instance with every field null, so isEmpty is true and its title is null too. The
     * provider resets to this after each consume, captureFor and clear.
     */
    companion object {
        val Empty: MeetingRecordingContext = MeetingRecordingContext(null, null, null, null)
    }
}
