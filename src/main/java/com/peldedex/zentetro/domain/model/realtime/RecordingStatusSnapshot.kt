package com.peldedex.zentetro.domain.model.realtime

/**
 * One recording's status row: [status] is a raw `recording_status` value, [progress] a `bigint`.
 */
data class RecordingStatusSnapshot(
    val recordingId: Int,
    val status: String,
    val progress: Long,
)
