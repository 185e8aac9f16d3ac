package com.peldedex.zentetro.data.remote.attendee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of the `get_recording_attendees` RPC. */
@Serializable
data class RecordingAttendeeRow(
    @SerialName("local_recording_id") val localRecordingId: Int,
    val email: String,
    val name: String? = null,
    val role: String,
    @SerialName("is_self") val isSelf: Boolean,
    val position: Int,
)
