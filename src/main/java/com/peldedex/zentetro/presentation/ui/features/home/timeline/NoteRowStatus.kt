package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Rendering-oriented status of a single Voice timeline row. Distinct from
 * [com.peldedex.zentetro.domain.model.TranscriptStatus] (the persisted pipeline status).
 */
enum class NoteRowStatus {
    /** Transcription complete. */
    READY,

    /** The note is still in the uploading state. */
    UPLOADING,

    /** Analysing, or any persisted status not otherwise recognised. */
    PROCESSING,

    /** Transcription is in progress. */
    TRANSCRIBING,

    /** Still uploading past the timeout without any upload progress. */
    UPLOAD_FAILED,

    /** The persisted status is an error. */
    TRANSCRIPTION_FAILED,
}
