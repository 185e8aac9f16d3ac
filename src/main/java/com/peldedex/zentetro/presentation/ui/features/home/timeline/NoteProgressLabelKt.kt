package com.peldedex.zentetro.presentation.ui.features.home.timeline

import com.peldedex.zentetro.domain.model.transcribePercent
import com.peldedex.zentetro.domain.model.uploadPercent

/**
 * Resolves the [ProgressLabel] for a non-ready row.
 *
 * Returns `null` for [NoteRowStatus.READY] (and any status that does not show a
 * progress label).
 */
internal fun progressLabel(
    status: NoteRowStatus,
    uploadProgress: Float,
    transcriptionProgress: Int,
): ProgressLabel? = when (status) {
    // The raw Float is converted to a percentage by uploadPercent, so this function never scales
    // it itself.
    NoteRowStatus.UPLOADING -> ProgressLabel.Uploading(uploadPercent(uploadProgress))
    NoteRowStatus.PROCESSING -> ProgressLabel.Processing
    // The check is inclusive: 80 shows WritingSummary, 79 shows Transcribing(79 mapped through
    // transcribePercent).
    NoteRowStatus.TRANSCRIBING -> if (transcriptionProgress >= WRITING_SUMMARY_PROGRESS_THRESHOLD) {
        ProgressLabel.WritingSummary
    } else {
        ProgressLabel.Transcribing(transcribePercent(transcriptionProgress))
    }
    // Failed rows show a failure state rather than a progress label, so they return null along
    // with READY.
    NoteRowStatus.READY,
    NoteRowStatus.UPLOAD_FAILED,
    NoteRowStatus.TRANSCRIPTION_FAILED,
        -> null
}

/**
 * At or above this transcription percent the row switches from a percentage to a
 * "Writing summary" label.
 */
private const val WRITING_SUMMARY_PROGRESS_THRESHOLD = 80
