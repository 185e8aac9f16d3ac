package com.peldedex.zentetro.data.remote.calendarnudge

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One attributed memory together with the calendar event it belongs to.
 *
 * It carries the local recording id, the owning recording and account, and
 * `matchedBy`, which tells how the memory was matched to the event.
 * [recordedAt] is the capture timestamp.
 *
 * [recordingOwnerId] may be `null`.
 */
@Serializable
data class PreCallContextRow(
    @SerialName("recording_owner_id") val recordingOwnerId: String? = null,
    @SerialName("local_recording_id") val localRecordingId: Int,
    @SerialName("calendar_event_id") val calendarEventId: String? = null,
    @SerialName("account_id") val accountId: String? = null,
    @SerialName("matched_by") val matchedBy: String? = null,
    @SerialName("recorded_at") val recordedAt: String? = null,
)
