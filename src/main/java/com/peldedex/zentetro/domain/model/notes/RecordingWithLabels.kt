package com.peldedex.zentetro.domain.model.notes

import database.Label
import database.Recording

/**
 * One row of a notes list: the recording with its labels and the per-row display state
 * (transfer progress, summary preview, shared-by-someone-else flag).
 */
data class RecordingWithLabels(
    val recording: Recording,
    val labels: List<Label> = emptyList(),
    val transcriptionStatus: String? = null,
    val uploadProgress: Float = 0f,
    val downloadProgress: Float = 0f,
    val summaryPreview: String? = null,
    val isShared: Boolean = false,
    val sharedByDisplayName: String? = null,
)
