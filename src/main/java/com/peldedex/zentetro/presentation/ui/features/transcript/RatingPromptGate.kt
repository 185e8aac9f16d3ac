package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.feedback.NoteRating

/** Gate for the value-moment rating prompt. */
object RatingPromptGate {
    /**
     * Sessions are counted so that the prompt never appears before the second session, meaning a
     * first session with index below 2 is skipped.
     */
    const val MIN_SESSION_INDEX = 2

    /**
     * All conditions must hold. A session that has shown any tip is excluded, and tips must be
     * finished, disabled or all skipped.
     */
    fun shouldAsk(
        reviewPolicyAllows: Boolean,
        sessionIndex: Int,
        tipsShownThisSession: Int,
        coreTipsDone: Boolean,
        tipsEnabled: Boolean,
        allSkipped: Boolean,
        noteHasSummary: Boolean,
        /** The rating the user gave the note's AI summary, if any. */
        summaryRating: NoteRating?,
        /** Which trigger UI will be shown; selects the rating rule applied. */
        askStyle: ReviewAskStyle,
    ): Boolean =
        reviewPolicyAllows &&
            sessionIndex >= MIN_SESSION_INDEX &&
            tipsShownThisSession == 0 &&
            (coreTipsDone || !tipsEnabled || allSkipped) &&
            noteHasSummary &&
            ratingAllows(summaryRating, askStyle)

    /** TWO_STEP is suppressed only by a NOT_GOOD rating; SYSTEM_SHEET is
     * suppressed by any rating on the note. */
    private fun ratingAllows(
        summaryRating: NoteRating?,
        askStyle: ReviewAskStyle,
    ): Boolean =
        when (askStyle) {
            // A null or positive rating still allows the two-step ask, because its first step can
            // route unhappy users elsewhere.
            ReviewAskStyle.TWO_STEP -> summaryRating != NoteRating.NOT_GOOD
            ReviewAskStyle.SYSTEM_SHEET -> summaryRating == null
        }
}
