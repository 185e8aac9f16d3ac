package com.peldedex.zentetro.domain.model

/**
 * Outcome of a request to re-run full transcription for a note.
 *
 * The server returns a `reason` constant; unknown or absent values map to [FAILED].
 */
enum class FullTranscriptionResult {
    /** Accepted by the server. */
    QUEUED,

    /** A run is already in progress for this note. */
    ALREADY_RUNNING,

    /** The request needs an upgrade. */
    UPGRADE_REQUIRED,

    /** Audio for this note was deleted. */
    AUDIO_DELETED,

    /** The note isn't partial, so there is nothing to recover. */
    NOT_PARTIAL,

    /** Any other or missing reason. */
    FAILED;

    /** True while a run is queued or already running. */
    val isRunInProgress: Boolean get() = this == QUEUED || this == ALREADY_RUNNING

    /**
     * Only these five lowercase strings are recognised; any other spelling, a new server reason or
     * null becomes FAILED rather than throwing. Because isRunInProgress is derived from the parsed
     * value, a reason the client doesn't know is never treated as an active run, so the caller may
     * offer a retry.
     */
    companion object {
        /** Parse the server's `reason` constant; unknown/absent values are a generic failure. */
        fun fromServer(value: String?): FullTranscriptionResult = when (value) {
            "queued" -> QUEUED
            "already_running" -> ALREADY_RUNNING
            "upgrade_required" -> UPGRADE_REQUIRED
            "audio_deleted" -> AUDIO_DELETED
            "not_partial" -> NOT_PARTIAL
            else -> FAILED
        }
    }
}
