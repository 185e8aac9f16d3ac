package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.presentation.ui.features.share.model.ShareFormat
import com.peldedex.zentetro.presentation.ui.features.share.model.ShareOptions
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.presentation.utils.ShareFormatEngine
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Helpers for note text actions: segment edits, the copy-text projection
 * and the player visibility gate.
 */
object NoteTextActions {

    /**
     * The note's plain-text projection for copy: the summary on the Summary
     * tab, otherwise the transcript formatted as TXT.
     * Null-safe — returns null when the projection is blank.
     */
    fun copyText(
        isSummaryTab: Boolean,
        summaryContent: String?,
        namedTranscript: TranscriptData?,
        recordingName: String,
    ): String? {
        // Blank or null summaries yield null, so callers can skip the copy instead of copying
        // whitespace.
        if (isSummaryTab) return summaryContent?.takeUnless { it.isBlank() }
        // A missing transcript on a non-summary tab also yields null rather than an empty string.
        val data = namedTranscript ?: return null
        // The copy is always the raw transcript formatted as TXT, without date or branding.
        val txt = ShareFormatEngine.formatForShare(
            transcriptData = data,
            format = ShareFormat.TXT,
            options = ShareOptions(),
            recordingName = recordingName,
            recordingDateTime = "",
            includeBranding = false,
        )
        // Formatting can still produce only whitespace, for example from segments with empty text;
        // that is reported as null too.
        return txt.ifBlank { null }
    }

    /** Analytics `copy_id` for the copy handlers. */
    fun copyAnalyticsId(isSummaryTab: Boolean): String =
        "note_copy_text_${if (isSummaryTab) "summary" else "transcript"}"

    /** Saved player setting AND not a shared view. */
    fun playerVisible(savedChoice: Boolean, isSharedView: Boolean): Boolean =
        savedChoice && !isSharedView

    /**
     * The segment list with [index] replaced by [text] (trimmed), keeping
     * the segment's other fields. Null when the edit is a no-op (blank text
     * or unchanged); [index] out of range also yields null.
     */
    fun editSegment(
        segments: List<TranscriptSegment>,
        index: Int,
        text: String
    ): List<TranscriptSegment>? {
        val trimmed = text.trim()
        if (trimmed.isEmpty()) return null
        // The blank check runs first, so blank text returns null even for an invalid index.
        if (index !in segments.indices) return null
        val current = segments[index]
        // Comparison is against the trimmed input, so re-saving "hello " over "hello" counts as a
        // no-op.
        if (current.text == trimmed) return null
        // The input list is copied, not mutated, so callers holding the old list keep it
        // unchanged.
        return segments.toMutableList().also { it[index] = current.copy(text = trimmed) }
    }

    /** Canonical JSON encoding of an edited segment list. */
    fun serialise(segments: List<TranscriptSegment>): String =
        json.encodeToString(ListSerializer(TranscriptSegment.serializer()), segments)

    /**
     * ignoreUnknownKeys and isLenient only affect decoding; encoding through this instance is
     * unaffected by them.
     */
    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /**
     * Remote save comes first; on success the local read-back is never done. A throwing readStored
     * counts as a local failure, while a throwing save propagates to the caller.
     */
    suspend fun saveSegmentEdit(
        save: suspend () -> Result<Unit>,
        readStored: suspend () -> String?,
        editedJson: String,
    ): SegmentSaveOutcome {
        val remote = save()
        if (remote.isSuccess) return SegmentSaveOutcome.SAVED
        // After a failed save the edit counts as kept locally only when the
        // exact edited JSON can still be read back.
        val localStored = runCatching { readStored() }.getOrNull() == editedJson
        return if (localStored) SegmentSaveOutcome.REMOTE_FAILED_LOCAL_KEPT
        else SegmentSaveOutcome.LOCAL_FAILED
    }
}
