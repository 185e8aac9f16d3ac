package com.peldedex.zentetro.domain.model.realtime

/**
 * A parsed `recording_status` broadcast signal. [status] and [progress] are null when the
 * payload doesn't carry them.
 */
data class RecordingStatusEvent(
    val localRecordingId: Int,
    val status: String?,
    val progress: Int?,
)
