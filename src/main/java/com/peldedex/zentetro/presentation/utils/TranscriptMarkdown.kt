package com.peldedex.zentetro.presentation.utils

import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData

/**
 * [data] as Markdown with the default share options and no branding: segments become speaker
 * paragraphs, rich text is converted, plain text stays as it is.
 */
fun formatTranscriptAsMarkdown(data: TranscriptData): String =
    ShareFormatEngine.formatForShare(
        transcriptData = data,
        format = ShareFormat.MARKDOWN,
        options = ShareOptions(),
        recordingName = "",
        recordingDateTime = "",
        includeBranding = false,
    )
