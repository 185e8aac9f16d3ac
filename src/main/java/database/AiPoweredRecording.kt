/*
 * One row of AiPoweredRecording: a recording id, a period's start and end, and markedAt.
 */
package database

public data class AiPoweredRecording(
    val id: Long,
    val recordingId: Long,
    val periodStartEpoch: Long,
    val periodEndEpoch: Long,
    val markedAt: Long,
)
