/*
 * Bundles the content a share works from: optional TranscriptData, the raw text, the recording's
 * name and date-time, and optional summary markdown and audio path. By default the content is
 * labelled "Transcript", has no segments and no insight flag, and includes the transcript but not
 * the summary.
 */
package com.peldedex.zentetro.presentation.ui.features.share.model

import androidx.compose.runtime.internal.StabilityInferred
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

@StabilityInferred(parameters = 0)
data class ShareContent(
    val transcriptData: TranscriptData?,
    val rawContent: String,
    val recordingName: String,
    val recordingDateTime: String,
    val noteType: String?,
    val recordingId: Int? = null,
    val audioFilePath: String? = null,
    val isInsight: Boolean = false,
    val contentLabel: String = "Transcript",
    val hasSegments: Boolean = false,
    val summaryMarkdown: String? = null,
    val includeSummaryDefault: Boolean = false,
    val includeTranscriptDefault: Boolean = true
)
