package com.peldedex.zentetro.domain.model.calendarnudge

import kotlin.time.Instant

/**
 * One prior meeting matched to a calendar event, plus that meeting's open
 * action items.
 */
data class PreCallMeeting(
    val localRecordingId: Int,
    val title: String?,
    val recordedAt: Instant?,
    val matchedBy: String?,
    val reportSnippet: String?,
    val openActionItems: String?,
)
