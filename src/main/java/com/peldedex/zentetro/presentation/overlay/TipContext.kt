/*
 * Carries optional facts about the current count, capture state, enabled features and note. Every
 * field defaults to null, so callers fill in only those they know.
 */
package com.peldedex.zentetro.presentation.overlay

data class TipContext(
    val realNoteCount: Int? = null,
    val isCapturing: Boolean? = null,
    val askAnythingEnabled: Boolean? = null,
    val foldersEnabled: Boolean? = null,
    val callRecordingAvailable: Boolean? = null,
    val noteHasSummary: Boolean? = null,
    val noteIsSample: Boolean? = null,
    val noteHasGuessedSpeakers: Boolean? = null,
    val summaryRatedDown: Boolean? = null,
)
