/*
 * Turns a note's facts into the TipContext flags used to pick tips.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackTarget
import com.peldedex.zentetro.domain.model.feedback.NoteRating
import com.peldedex.zentetro.presentation.overlay.TipContext

object NoteTipContext {

    const val WELCOME_SAMPLE_FILE_NAME = "welcome_to_parrot_notes.mp3"

    /**
     * A sample needs an exact, case-sensitive file-name match, so a null name gives false; a
     * missing SUMMARY feedback entry also counts as not rated down.
     */
    fun from(
        hasSummary: Boolean,
        recordingFileName: String?,
        hasGuessedSpeakers: Boolean,
        feedback: Map<NoteFeedbackTarget, NoteRating>,
    ): TipContext = TipContext(
        noteHasSummary = hasSummary,
        noteIsSample = recordingFileName == WELCOME_SAMPLE_FILE_NAME,
        noteHasGuessedSpeakers = hasGuessedSpeakers,
        summaryRatedDown = feedback[NoteFeedbackTarget.SUMMARY] == NoteRating.NOT_GOOD,
    )
}
