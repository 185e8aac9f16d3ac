package com.peldedex.zentetro.presentation.ui.features.home.timeline

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.TranscriptStatus

import database.Recording

/** ---- Row decisions: insight visibility and preview text ---------------- */

internal fun hasInsightContent(recording: Recording): Boolean = if (recording.noteType == NoteType.TEXT.type) {
    // A text note counts as having insight once its body is non-blank, whatever its transcription
    // status.
    !recording.textContent.isNullOrBlank()
} else {
    // Non-text notes need an exactly completed transcription; in-progress and error statuses count
    // as no insight.
    recording.transcriptionStatus == TranscriptStatus.COMPLETED.status
}

/** Summary preview if present, else the non-blank text of a text note, or null. */
internal fun previewText(summaryPreview: String?, recording: Recording): String? = summaryPreview
    ?: recording.textContent?.takeIf { recording.noteType == NoteType.TEXT.type && !it.isBlank() }
