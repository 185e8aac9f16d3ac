/*
 * Turns transcript segments into one SpeakerIdentity per distinct non-blank speaker label, in
 * order of first appearance. A label with no named entry whose first word is "speaker" is kept as
 * its own display name and marked unnamed. Every other label goes through resolveSpeakerDisplay,
 * which decides the shown name, whether it is you, and whether it is guessed.
 */
@file:JvmName("SpeakerIdentityKt")

package com.peldedex.zentetro.presentation.ui.features.transcript.model

import com.peldedex.zentetro.domain.model.speaker.SpeakerName
import com.peldedex.zentetro.domain.model.speaker.SpeakerNameSource
import com.peldedex.zentetro.domain.model.speaker.resolveSpeakerDisplay

/**
 * Case-insensitive; the word boundary accepts "Speaker 2" but rejects "Speakers".
 */
private val UNNAMED = Regex("^speaker\\b.*", RegexOption.IGNORE_CASE)

/** Resolve each distinct speaker id to a friendly display + kind. */
fun resolveSpeakers(
    segments: List<TranscriptSegment>,
    speakerNames: Map<String, SpeakerName>,
    profileName: String?,
    youText: String = "You",
): List<SpeakerIdentity> {
    return segments.asSequence()
        .map { it.speaker }
        .filter { it.isNotBlank() }
        .distinct()
        .map { label ->
            val entry = speakerNames[label]
            // An entry whose name is null or blank counts as missing.
            val hasEntry = !entry?.name.isNullOrBlank()
            if (!hasEntry && UNNAMED.matches(label.trim())) {
                SpeakerIdentity(label, label, SpeakerKind.UNNAMED, false)
            } else {
                // Without a usable name entry, the label itself is supplied as a user-set name.
                val pseudo = if (hasEntry) speakerNames
                             else speakerNames + (label to SpeakerName(label, SpeakerNameSource.User))
                val d = resolveSpeakerDisplay(label, pseudo, profileName, youText)
                SpeakerIdentity(
                    label = label,
                    displayName = d.text,
                    kind = if (d.isYou) SpeakerKind.SELF else SpeakerKind.PERSON,
                    isGuessed = d.isGuessed,
                )
            }
        }
        .toList()
}
