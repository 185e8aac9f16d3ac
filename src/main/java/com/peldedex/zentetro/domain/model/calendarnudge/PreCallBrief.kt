package com.peldedex.zentetro.domain.model.calendarnudge

/**
 * Pre-call brief for a calendar event: the matched prior meetings.
 */
data class PreCallBrief(
    val calendarEventId: String?,
    val meetings: List<PreCallMeeting>,
) {
    companion object {
        /**
         * Upper bound on prior meetings in a brief; the constructor does not enforce it on the
         * meetings list.
         */
        const val MAX_MEETINGS = 3
    }
}
