package database

/**
 * One attendee on a recording. A recording can have several attendee rows,
 * ordered by [position].
 */
data class RecordingAttendee(
    val localRecordingId: Long,
    val email: String,
    val name: String?,
    val role: String,
    val isSelf: Boolean,
    val position: Long,
    val photoUrl: String?,
    val syncedAt: Long,
)
