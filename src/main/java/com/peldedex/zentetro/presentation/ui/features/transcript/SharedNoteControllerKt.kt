/*
 * Derives display text from a shared note and rewrites speaker labels in line-based transcripts;
 * the functions are independent and need no call order.
 */
@file:JvmName("SharedNoteControllerKt")

package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail

/**
 * Text notes read textContent and every other note type reads transcript; a null value becomes an
 * empty string.
 */
fun SharedNoteDetail.bodyText(): String = (if (noteType == NoteType.TEXT.type) textContent else transcript).orEmpty()

/** Latest non-blank, untranslated summary, cleaned for display. */
fun SharedNoteDetail.notesMarkdown(): String? =
    insights
        .filter { it.insightType == InsightType.SUMMARY.type && it.targetLanguage == null && it.content.isNotBlank() }
        .maxByOrNull { it.createdAt?.toEpochMilliseconds() ?: 0L }
        ?.content?.let { cleanSummaryForDisplay(it) }

/** Replaces the speaker label before the first colon of each line with its mapped name. */
fun applySpeakerNamesToLines(
    text: String,
    names: Map<String, String>,
): String {
    if (names.isEmpty()) return text
    return text.lineSequence().joinToString("\n") { line ->
        val colon = line.indexOf(':')
        // The check colon > 0 skips lines with no colon or a leading colon; the label is the exact
        // text before the first colon.
        val name = if (colon > 0) names[line.substring(0, colon)] else null
        // The colon and the rest are kept, so "S1: hi" with S1 mapped to Ana becomes "Ana: hi".
        if (name == null) line else name + line.substring(colon)
    }
}
