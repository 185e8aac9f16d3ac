/*
 * Turns a recording's transcript, and optionally a markdown summary, into shareable text in one of
 * several formats. formatForShare decides whether a summary applies and hands transcript rendering
 * to formatTranscriptOnly. That method dispatches on the format and on the TranscriptData variant
 * to a per-format renderer. The segment renderers share the ShareOptions flags and
 * mergeConsecutiveSpeakers, and appendBranding adds a per-format footer. SRT builds its own
 * branding cue and derives its cue times from each segment's startFormatted through the timestamp
 * helpers at the end.
 */
package com.peldedex.zentetro.presentation.utils

import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment

object ShareFormatEngine {

    /**
     * Used in every branding footer, including the SRT branding cue.
     */
    private const val APP_URL = "https://brand.example"
    /**
     * Length given to the final SRT cue, which has no following segment to end it; the branding
     * cue also starts this long after the last segment's start.
     */
    private const val DEFAULT_SRT_DURATION_SEC = 5

    /**
     * Returns "" for AUDIO, and also when there is neither a usable summary nor a requested
     * transcript. In the combined case the transcript is rendered without branding, so the footer
     * is added only once, at the end.
     */
    fun formatForShare(
        transcriptData: TranscriptData?,
        format: ShareFormat,
        options: ShareOptions,
        recordingName: String,
        recordingDateTime: String,
        includeBranding: Boolean,
        brandingPrefix: String = "",
        summaryMarkdown: String? = null,
        summaryHeading: String = "",
        transcriptHeading: String = ""
    ): String {
        if (format == ShareFormat.AUDIO) return ""

        // A summary counts only when the option is on and the markdown is non-blank; otherwise it
        // is null, which leads to the transcript-only path.
        val summary = summaryMarkdown?.takeIf { options.includeSummary && it.isNotBlank() }

        if (summary == null) {
            if (!options.includeTranscript) return ""
            return formatTranscriptOnly(
                transcriptData, format, options, recordingName, recordingDateTime,
                includeBranding, brandingPrefix
            )
        }

        // SRT output stays transcript-only, even when a summary is requested.
        if (format == ShareFormat.SRT) {
            if (!options.includeTranscript) return ""
            return formatTranscriptOnly(
                transcriptData, format, options, recordingName, recordingDateTime,
                includeBranding, brandingPrefix
            )
        }

        // PDF is grouped with markdown because its renderer emits markdown; the other formats get
        // the summary run through markdownToPlainText.
        val isMarkdownLike = format == ShareFormat.MARKDOWN || format == ShareFormat.PDF
        val summaryBody = if (isMarkdownLike) summary.trim() else markdownToPlainText(summary).trim()
        val transcriptBody = if (options.includeTranscript) {
            formatTranscriptOnly(transcriptData, format, options, recordingName, recordingDateTime, false, brandingPrefix).trim()
        } else ""

        // With no transcript body the summary stands alone, without a heading. With markdown and
        // headings "Summary"/"Transcript" the result is "## Summary\n\n<summary>\n\n##
        // Transcript\n\n<transcript>".
        val combined = if (transcriptBody.isNotEmpty()) {
            listOf(summaryHeading to summaryBody, transcriptHeading to transcriptBody)
                .joinToString("\n\n") { (heading, body) -> headingBlock(heading, body, isMarkdownLike) }
        } else {
            summaryBody
        }

        return appendBranding(combined, format, includeBranding, brandingPrefix)
    }

    /**
     * A blank heading leaves the body bare; otherwise a blank line separates the heading (as "## "
     * in markdown) from the body.
     */
    private fun headingBlock(heading: String, body: String, markdown: Boolean): String {
        if (heading.isBlank()) return body
        return if (markdown) "## $heading\n\n$body" else "$heading\n\n$body"
    }

    private fun formatTranscriptOnly(
        transcriptData: TranscriptData?,
        format: ShareFormat,
        options: ShareOptions,
        recordingName: String,
        recordingDateTime: String,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // A missing transcript still yields the footer alone when branding is on, e.g.
        // "\n\n---\n<prefix> <url>" for TXT.
        if (transcriptData == null) {
            return appendBranding("", format, includeBranding, brandingPrefix)
        }
        return when (format) {
            ShareFormat.TXT -> formatAsTxt(transcriptData, options, includeBranding, brandingPrefix)
            ShareFormat.MARKDOWN -> formatAsMarkdown(transcriptData, options, includeBranding, brandingPrefix)
            ShareFormat.PDF -> formatAsPdfHtml(transcriptData, options, recordingName, recordingDateTime, includeBranding, brandingPrefix)
            ShareFormat.DOCX -> formatAsDocxContent(transcriptData, options, includeBranding, brandingPrefix)
            ShareFormat.SRT -> formatAsSrt(transcriptData, options, includeBranding, brandingPrefix)
            ShareFormat.AUDIO -> ""
        }
    }

    /**
     * Splitting text that starts with whitespace leaves an empty first piece, and counting only
     * non-blank pieces drops it: "  two words " gives 2, "" gives 0.
     */
    fun countWords(text: String): Int {
        return text.split(Regex("\\s+")).count { it.isNotBlank() }
    }

    /**
     * Replaces path separators, characters reserved by common file systems and control characters
     * with '-', then drops surrounding whitespace and trailing dots. It keeps 80 characters and
     * trims again, since the cut can end on a space. Input such as "..." ends up empty and returns
     * the fallback.
     */
    fun sanitizeFileName(name: String, fallback: String = "transcript"): String {
        return name
            .replace(Regex("[/\\\\:*?\"<>|\\x00-\\x1f]"), "-")
            .trim()
            .trimEnd('.')
            .take(80)
            .trim()
            .ifBlank { fallback }
    }

    // ── TXT ──

    private fun formatAsTxt(
        data: TranscriptData,
        options: ShareOptions,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // Markdown in PlainText and HTML in RichText are both flattened to plain text.
        val body = when (data) {
            is TranscriptData.Segmented -> formatSegmentsTxt(data.segments, options)
            is TranscriptData.PlainText -> markdownToPlainText(data.text)
            is TranscriptData.RichText -> htmlToPlainText(data.htmlContent)
        }
        return appendBranding(body, ShareFormat.TXT, includeBranding, brandingPrefix)
    }

    /**
     * Monologue mode joins every segment's text with single spaces and ignores the speaker,
     * timestamp and merge options.
     */
    private fun formatSegmentsTxt(segments: List<TranscriptSegment>, options: ShareOptions): String {
        if (options.monologueMode) {
            return segments.joinToString(" ") { it.text.trim() }
        }

        val processed = if (options.mergeSpeakers) mergeConsecutiveSpeakers(segments) else segments

        // The newline before each later segment and the one after each non-last segment together
        // leave a blank line between blocks. With both flags: "A: [00:01]\nHello\n\nB:
        // [00:05]\nHi".
        return buildString {
            processed.forEachIndexed { index, segment ->
                if (index > 0) append('\n')
                val speaker = segment.speaker
                val timestamp = segment.startFormatted

                if (options.showSpeakerNames || options.showTimestamps) {
                    val prefix = buildString {
                        if (options.showSpeakerNames) append("$speaker:")
                        if (options.showTimestamps) {
                            if (options.showSpeakerNames) append(" ")
                            append("[$timestamp]")
                        }
                    }
                    if (prefix.isNotEmpty()) {
                        append(prefix).append('\n')
                    }
                }
                append(segment.text.trim())
                if (index < processed.lastIndex) append('\n')
            }
        }
    }

    // ── Markdown ──

    private fun formatAsMarkdown(
        data: TranscriptData,
        options: ShareOptions,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // PlainText passes through unchanged; RichText HTML is converted to markdown.
        val body = when (data) {
            is TranscriptData.Segmented -> formatSegmentsMd(data.segments, options)
            is TranscriptData.PlainText -> data.text
            is TranscriptData.RichText -> htmlToMarkdown(data.htmlContent)
        }
        return appendBranding(body, ShareFormat.MARKDOWN, includeBranding, brandingPrefix)
    }

    /**
     * Same structure as the TXT layout, but blocks are separated by a blank line and the header is
     * followed by one, e.g. "**A** — `00:01`\n\nHello\n\n**B** — `00:05`\n\nHi".
     */
    private fun formatSegmentsMd(segments: List<TranscriptSegment>, options: ShareOptions): String {
        if (options.monologueMode) {
            return segments.joinToString(" ") { it.text.trim() }
        }

        val processed = if (options.mergeSpeakers) mergeConsecutiveSpeakers(segments) else segments

        return buildString {
            processed.forEachIndexed { index, segment ->
                if (index > 0) {
                    append('\n')
                    append('\n')
                }
                val speaker = segment.speaker
                val timestamp = segment.startFormatted

                val header = buildString {
                    if (options.showSpeakerNames) append("**$speaker**")
                    if (options.showTimestamps) {
                        if (options.showSpeakerNames) append(" — ")
                        append("`$timestamp`")
                    }
                }

                if (header.isNotEmpty()) {
                    append(header).append('\n')
                    append('\n')
                }
                append(segment.text.trim())
            }
        }
    }

    // ── PDF ──
    // Returns the transcript as markdown, not HTML.

    private fun formatAsPdfHtml(
        data: TranscriptData,
        options: ShareOptions,
        recordingName: String,
        recordingDateTime: String,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // Builds the same body and footer as formatAsMarkdown, since appendBranding uses
        // brandingMd for PDF too.
        val markdownContent = when (data) {
            is TranscriptData.Segmented -> formatSegmentsMd(data.segments, options)
            is TranscriptData.PlainText -> data.text
            is TranscriptData.RichText -> htmlToMarkdown(data.htmlContent)
        }
        return appendBranding(markdownContent, ShareFormat.PDF, includeBranding, brandingPrefix)
    }

    // ── DOCX ──
    // Provides plain text content in the TXT layout.

    private fun formatAsDocxContent(
        data: TranscriptData,
        options: ShareOptions,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // Segments use the TXT layout and RichText is flattened, while PlainText passes through as
        // is rather than through markdownToPlainText.
        val body = when (data) {
            is TranscriptData.Segmented -> formatSegmentsTxt(data.segments, options)
            is TranscriptData.PlainText -> data.text
            is TranscriptData.RichText -> htmlToPlainText(data.htmlContent)
        }
        return appendBranding(body, ShareFormat.DOCX, includeBranding, brandingPrefix)
    }

    // ── SRT ──

    private fun formatAsSrt(
        data: TranscriptData,
        options: ShareOptions,
        includeBranding: Boolean,
        brandingPrefix: String
    ): String {
        // Cue times need segments, so other variants give "" with no branding cue.
        if (data !is TranscriptData.Segmented) return ""

        // A merged segment keeps its first part's startFormatted, so its cue runs until the next
        // speaker's start.
        val segments = if (options.mergeSpeakers) mergeConsecutiveSpeakers(data.segments) else data.segments

        return buildString {
            segments.forEachIndexed { index, segment ->
                val startTime = toSrtTimestamp(segment.startFormatted)
                val endTime = if (index < segments.lastIndex) {
                    toSrtTimestamp(segments[index + 1].startFormatted)
                } else {
                    addSecondsToSrtTimestamp(startTime, DEFAULT_SRT_DURATION_SEC)
                }

                // Cues are numbered from 1. The blank line goes only between cues; the branding
                // cue writes its own leading newline.
                append("${index + 1}\n")
                append("$startTime --> $endTime\n")

                val text = buildString {
                    // Timestamps are never shown in the text, because the timing line already
                    // carries them.
                    if (options.showSpeakerNames) append("${segment.speaker}: ")
                    append(segment.text.trim())
                }
                append("$text\n")
                if (index < segments.lastIndex) append('\n')
            }

            // Branding becomes cue n+1, starting where the last cue ends and lasting 3 seconds.
            // With no segments it is cue 1, from 00:00:00,000 to 00:00:03,000. appendBranding
            // leaves SRT unchanged, so this cue is SRT's only branding.
            if (includeBranding) {
                val lastIndex = segments.size + 1
                val lastSegment = segments.lastOrNull()
                val brandingStart = if (lastSegment != null) {
                    addSecondsToSrtTimestamp(toSrtTimestamp(lastSegment.startFormatted), DEFAULT_SRT_DURATION_SEC)
                } else {
                    "00:00:00,000"
                }
                val brandingEnd = addSecondsToSrtTimestamp(brandingStart, 3)
                append('\n')
                append("$lastIndex\n")
                append("$brandingStart --> $brandingEnd\n")
                append("$brandingPrefix $APP_URL\n")
            }
        }
    }

    // ── Helpers ──

    private fun mergeConsecutiveSpeakers(segments: List<TranscriptSegment>): List<TranscriptSegment> {
        // Only adjacent runs with equal speakers merge, their texts joined by one space. copy
        // keeps the first segment's other fields. A,A,B,A gives three segments, and an empty list
        // is returned as is.
        if (segments.isEmpty()) return segments
        val merged = mutableListOf<TranscriptSegment>()
        var current = segments.first()

        for (i in 1 until segments.size) {
            val next = segments[i]
            if (next.speaker == current.speaker) {
                current = current.copy(text = "${current.text.trim()} ${next.text.trim()}")
            } else {
                merged.add(current)
                current = next
            }
        }
        merged.add(current)
        return merged
    }

    /**
     * Each footer starts with a blank line and a "---" rule; the markdown one is italic with a
     * link.
     */
    private fun brandingTxt(prefix: String) = "\n\n---\n$prefix $APP_URL"
    private fun brandingMd(prefix: String) = "\n\n---\n*$prefix [brand.example]($APP_URL)*"
    private fun brandingHtml(prefix: String) =
        """<div style="margin-top:40px;padding-top:20px;border-top:1px dashed #ddd;text-align:center;font-size:12px;color:#999;">$prefix <a href="$APP_URL" style="color:#7ba4f7;text-decoration:none;">brand.example</a></div>"""

    /**
     * SRT and AUDIO come back unchanged.
     */
    private fun appendBranding(content: String, format: ShareFormat, includeBranding: Boolean, brandingPrefix: String): String {
        if (!includeBranding) return content
        return when (format) {
            ShareFormat.TXT, ShareFormat.DOCX -> content + brandingTxt(brandingPrefix)
            ShareFormat.MARKDOWN -> content + brandingMd(brandingPrefix)
            ShareFormat.PDF -> content + brandingMd(brandingPrefix)
            ShareFormat.SRT -> content
            ShareFormat.AUDIO -> content
        }
    }

    // ── SRT timestamp conversion ──

    private fun toSrtTimestamp(timestamp: String): String {
        val parts = timestamp.split(":")
        return when (parts.size) {
            2 -> "00:${parts[0].padStart(2, '0')}:${parts[1].padStart(2, '0')},000"
            3 -> "${parts[0].padStart(2, '0')}:${parts[1].padStart(2, '0')}:${parts[2].padStart(2, '0')},000"
            else -> "00:00:00,000"
        }
    }

    /**
     * Drops the milliseconds and carries overflow upward: "00:59:58,000" plus 5 gives s=63, then
     * m=60 and s=3, then h=1 and m=0, so "01:00:03,000". Hours never wrap. Non-numeric parts count
     * as 0, and strings without three parts come back unchanged.
     */
    private fun addSecondsToSrtTimestamp(timestamp: String, seconds: Int): String {
        val timePart = timestamp.substringBefore(",")
        val parts = timePart.split(":")
        if (parts.size != 3) return timestamp

        var h = parts[0].toIntOrNull() ?: 0
        var m = parts[1].toIntOrNull() ?: 0
        var s = parts[2].toIntOrNull() ?: 0

        s += seconds
        if (s >= 60) {
            m += s / 60
            s %= 60
        }
        if (m >= 60) {
            h += m / 60
            m %= 60
        }

        return "${h.toString().padStart(2, '0')}:${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')},000"
    }
}
