/*
 * Models a transcript as exactly one of three forms: plain text, a list of speaker segments, or
 * rich-text content.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.model

sealed class TranscriptData {
    data class PlainText(val text: String) : TranscriptData()
    data class Segmented(val segments: List<TranscriptSegment>) : TranscriptData()
    data class RichText(val htmlContent: String) : TranscriptData()
}
