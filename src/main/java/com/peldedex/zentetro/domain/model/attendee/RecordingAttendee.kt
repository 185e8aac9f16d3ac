package com.peldedex.zentetro.domain.model.attendee

/** One attendee of a recorded meeting; [photoPath] is the locally downloaded photo, if any. */
data class RecordingAttendee(
    val localRecordingId: Int,
    val email: String,
    val name: String?,
    val role: AttendeeRole,
    val isSelf: Boolean,
    val position: Int,
    val photoPath: String? = null,
)
