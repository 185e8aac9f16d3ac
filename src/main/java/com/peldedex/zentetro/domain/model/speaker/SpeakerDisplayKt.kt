@file:JvmName("SpeakerDisplayKt")

package com.peldedex.zentetro.domain.model.speaker

/**
 * Collapses runs of whitespace and lowercases, so "  Ana   Lee " and "ana lee" compare equal.
 */
private fun normalizeName(s: String): String =
    s.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString(" ").lowercase()

/**
 * Resolve a label for display. `profileName` is compared with the resolved name
 * (in full, or by first name for single-word names) to detect the user themself.
 */
fun resolveSpeakerDisplay(
    label: String,
    names: Map<String, SpeakerName>,
    profileName: String?,
    youText: String,
): SpeakerDisplay {
    val entry = names[label] ?: return SpeakerDisplay(text = label, isGuessed = false, isYou = false)
    val name = entry.name.trim()
    // A whitespace-only name shows the raw label, the same as having no entry.
    if (name.isEmpty()) return SpeakerDisplay(text = label, isGuessed = false, isYou = false)

    val guessed = entry.source == SpeakerNameSource.Ai
    val normalizedSelf = profileName?.let { normalizeName(it) }.orEmpty()
    val normalizedCandidate = normalizeName(name)
    // A one-word name matches the profile's first name: "Ana" matches profile "Ana Lee", but "Ana
    // Li" does not. A blank profile never matches.
    val isYouByProfile = normalizedSelf.isNotEmpty() && (
        normalizedCandidate == normalizedSelf ||
        (!normalizedCandidate.contains(' ') && normalizedCandidate == normalizedSelf.substringBefore(' '))
    )
    return if (isYouByProfile) {
        SpeakerDisplay(text = youText, isGuessed = guessed, isYou = true)
    } else {
        SpeakerDisplay(text = name, isGuessed = guessed, isYou = false)
    }
}

/** Distinct speaker labels, in first-seen order. */
fun distinctSpeakerLabels(labels: Iterable<String>): List<String> = labels.distinct()
