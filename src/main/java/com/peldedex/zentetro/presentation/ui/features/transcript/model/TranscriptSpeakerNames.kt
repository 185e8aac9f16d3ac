package com.peldedex.zentetro.presentation.ui.features.transcript.model

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNames
import com.peldedex.zentetro.domain.model.speaker.distinctSpeakerLabels
import com.peldedex.zentetro.domain.model.speaker.resolveSpeakerDisplay
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/** Distinct speaker labels present in a segmented transcript. */
fun List<TranscriptSegment>.distinctSpeakerLabels(): List<String> =
    distinctSpeakerLabels(map { it.speaker })

/**
 * Applies local speaker-name overrides to a segmented transcript. Renames the [speaker] of each segment
 * via [resolveSpeakerDisplay]; other transcript kinds, or an empty [names] map, are returned unchanged.
 */
fun TranscriptData.withSpeakerNames(
    names: Map<String, SpeakerName>,
    profileName: String?,
    youText: String,
): TranscriptData = when {
    // An empty map returns this same instance, so callers can skip work and keep identity.
    names.isEmpty() || this !is TranscriptData.Segmented -> this
    else -> TranscriptData.Segmented(
        segments.map {
            // Only the speaker label changes; text and start time are copied as they are.
            it.copy(speaker = resolveSpeakerDisplay(it.speaker, names, profileName, youText).text)
        }
    )
}

/** Lenient JSON that ignores unknown keys, used to decode raw transcript arrays. */
private val rawJson = Json { ignoreUnknownKeys = true; isLenient = true }

/**
 * Rewrites a raw transcript string with local speaker-name overrides.
 *
 * Only JSON-array transcripts are relabeled; anything else, or an array that fails to parse, is returned unchanged.
 */
fun applySpeakerNamesToTranscriptText(
    raw: String,
    speakerNamesJson: String?,
    youText: String? = null,
    profileName: String? = null,
): String {
    val names = SpeakerNames.parse(speakerNamesJson)
    if (names.isEmpty()) return raw
    val trimmed = raw.trim()
    // Cheap bracket check skips parsing for plain or rich text, which is never relabeled.
    if (!(trimmed.startsWith("[") && trimmed.endsWith("]"))) return raw
    return try {
        val segments = rawJson.decodeFromString(ListSerializer(TranscriptSegment.serializer()), trimmed)
        // The cast holds because a Segmented input with non-empty names always yields Segmented.
        val renamed = (TranscriptData.Segmented(segments)
            .withSpeakerNames(names, profileName, youText ?: "You") as TranscriptData.Segmented).segments
        rawJson.encodeToString(ListSerializer(TranscriptSegment.serializer()), renamed)
    } catch (e: Exception) {
        // Any decode or encode failure falls back to the untouched original, not the trimmed
        // string.
        raw
    }
}
