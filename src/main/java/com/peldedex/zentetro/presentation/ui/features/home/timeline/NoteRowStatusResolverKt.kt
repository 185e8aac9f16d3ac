package com.peldedex.zentetro.presentation.ui.features.home.timeline

import com.peldedex.zentetro.domain.model.TranscriptStatus

/**
 * Pure, platform-free parts of the Voice timeline rendering contract:
 *  - resolving a row's visual [NoteRowStatus]
 *  - deciding whether a failed row is retryable
 *  - deciding whether an in-flight row may be opened.
 */
private const val UPLOAD_TIMEOUT_MINUTES = 20L

/**
 * Resolves the rendering-oriented status. An uploading note older than
 * [UPLOAD_TIMEOUT_MINUTES] with no upload progress is reported as failed.
 *
 * @param status raw [com.peldedex.zentetro.domain.model.TranscriptStatus] string.
 * @param minutesSinceRecorded elapsed minutes since capture.
 * @param uploadProgress raw-file upload progress.
 * @param localFileExists not consulted here.
 */
internal fun resolveRowStatus(
    status: String,
    minutesSinceRecorded: Long,
    uploadProgress: Float,
    localFileExists: Boolean,
): NoteRowStatus {
    return when {
        status == TranscriptStatus.UPLOADING.status -> when {
            // Both conditions are required and the comparison is strict: at exactly 20 minutes, or
            // with any positive progress, the row stays UPLOADING.
            minutesSinceRecorded > UPLOAD_TIMEOUT_MINUTES && uploadProgress <= 0f ->
                NoteRowStatus.UPLOAD_FAILED
            else -> NoteRowStatus.UPLOADING
        }
        // An ERROR status always maps to TRANSCRIPTION_FAILED, even when the failure happened
        // during upload.
        status == TranscriptStatus.ERROR.status -> NoteRowStatus.TRANSCRIPTION_FAILED
        // ANALYSING and unknown strings both map to PROCESSING; canOpenInFlightRow uses the raw
        // status to tell the two cases apart.
        status == TranscriptStatus.ANALYSING.status -> NoteRowStatus.PROCESSING
        status == TranscriptStatus.TRANSCRIBING.status -> NoteRowStatus.TRANSCRIBING
        status == TranscriptStatus.COMPLETED.status -> NoteRowStatus.READY
        // Unknown persisted strings — treat as processing so we never show a
        // terminal state spuriously.
        else -> NoteRowStatus.PROCESSING
    }
}

/**
 * Retry is offered only for failed rows whose local file still exists.
 */
internal fun canRetryRow(status: NoteRowStatus, localFileExists: Boolean): Boolean {
    // Checked first, so a missing file blocks retry for every status.
    if (!localFileExists) return false
    return status == NoteRowStatus.UPLOAD_FAILED ||
        status == NoteRowStatus.TRANSCRIPTION_FAILED
}

/**
 * Whether an in-flight row (Uploading/Transcribing/Processing) may be opened, only
 * when the progress-steps feature is on. Uploading additionally needs a server row;
 * Transcribing always may; Processing only when the raw status is analysing.
 * READY and failed rows never open through this path.
 */
internal fun canOpenInFlightRow(
    rowStatus: NoteRowStatus,
    rawStatus: String,
    hasServerRow: Boolean,
    progressStepsEnabled: Boolean,
): Boolean {
    // When the feature is off, no row opens through this path, including TRANSCRIBING.
    if (!progressStepsEnabled) return false
    return when (rowStatus) {
        NoteRowStatus.UPLOADING -> hasServerRow
        NoteRowStatus.TRANSCRIBING -> true
        // A PROCESSING row that came from an unrecognised status string is never opened.
        NoteRowStatus.PROCESSING -> rawStatus == TranscriptStatus.ANALYSING.status
        NoteRowStatus.READY,
        NoteRowStatus.UPLOAD_FAILED,
        NoteRowStatus.TRANSCRIPTION_FAILED,
        -> false
    }
}
