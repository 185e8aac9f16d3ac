/*
 * Immutable row pairing a recording id with its fetchedAt timestamp.
 */
package database

public data class TranscriptFetch(
    public val recordingId: Long,
    public val fetchedAt: Long,
)
