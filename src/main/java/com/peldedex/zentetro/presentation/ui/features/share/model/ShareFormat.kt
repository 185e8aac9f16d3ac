/*
 * Lists the share formats, each pairing a file extension, a display label and a MIME type for the
 * exported file.
 */
package com.peldedex.zentetro.presentation.ui.features.share.model

enum class ShareFormat(val extension: String, val label: String, val mimeType: String) {
    TXT("txt", "Text", "text/plain"),
    MARKDOWN("md", "Markdown", "text/markdown"),
    PDF("pdf", "PDF", "application/pdf"),
    AUDIO("m4a", "Audio", "audio/mp4"),
    DOCX("docx", "DOCX", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"),
    SRT("srt", "SRT", "application/x-subrip")
}
