package com.peldedex.zentetro.presentation.ui.component

import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.PartialAction
import com.peldedex.zentetro.domain.model.PartialTranscript
import com.peldedex.zentetro.domain.model.partialActionFor
import com.peldedex.zentetro.domain.model.usage.PlanTier

/**
 * Picks the title variant for a partial transcript from its whole transcribed
 * minutes: under a minute, exactly one minute, or several minutes.
 */
fun partialTitleFor(transcribedMinutes: Int): PartialTitle = when {
    // Minutes come from whole-second division by 60, so 59 seconds gives 0 and the under-a-minute
    // title.
    transcribedMinutes < 1 -> PartialTitle.UNDER_A_MINUTE
    transcribedMinutes == 1 -> PartialTitle.ONE_MINUTE
    else -> PartialTitle.MINUTES
}

/**
 * The dialog state for the note a [PartialTranscript] arrived on. The action comes
 * from [partialActionFor] unless the audio has already been deleted.
 */
fun partialDialogStateFor(
    recordingId: Int,
    durationLabel: String,
    partial: PartialTranscript,
    tier: PlanTier,
): PartialDialogState = PartialDialogState(
    recordingId = recordingId,
    durationLabel = durationLabel,
    transcribedMinutes = partial.transcribedSeconds / 60,
    reason = partial.reason,
    action = if (partial.audioDeleted) PartialAction.AUDIO_GONE else partialActionFor(tier),
)

/**
 * Folds the result of the full-transcription request into what the dialog does next
 * and what the caller's feedback is.
 */
fun afterFullTranscription(
    result: FullTranscriptionResult,
    state: PartialDialogState,
): PartialDialogOutcome {
    // Both the upgrade and failure branches hand back this copy, so the submit spinner stops
    // whenever the dialog remains open.
    val idle = state.copy(isSubmitting = false)
    return when (result) {
        // A request already running counts as started, so tapping again reports the same message
        // as a new queue entry.
        FullTranscriptionResult.QUEUED, FullTranscriptionResult.ALREADY_RUNNING ->
            PartialDialogOutcome.Close(PartialMessage.STARTED)

        FullTranscriptionResult.UPGRADE_REQUIRED ->
            PartialDialogOutcome.ShowUpgrade(idle.copy(action = PartialAction.UPGRADE))

        FullTranscriptionResult.AUDIO_DELETED ->
            PartialDialogOutcome.Close(PartialMessage.AUDIO_GONE)

        // The note is no longer partial, so the dialog closes with no message.
        FullTranscriptionResult.NOT_PARTIAL -> PartialDialogOutcome.Close(null)

        // Failure keeps the dialog open with the same action so the user can retry.
        FullTranscriptionResult.FAILED -> PartialDialogOutcome.Stay(PartialMessage.FAILED, idle)
    }
}

/**
 * Applies [outcome] to the current dialog — but only if it still belongs to
 * [request]. When the current dialog is for a different note, or there is none,
 * it is returned untouched.
 */
fun dialogAfterOutcome(
    current: PartialDialogState?,
    request: PartialDialogState,
    outcome: PartialDialogOutcome,
): PartialDialogState? {
    // A result arriving after the user has moved to another note's dialog, or closed it, must not
    // close or overwrite that dialog.
    if (current == null || current.recordingId != request.recordingId) return current
    return when (outcome) {
        is PartialDialogOutcome.Close -> null
        is PartialDialogOutcome.ShowUpgrade -> outcome.state
        is PartialDialogOutcome.Stay -> outcome.state
    }
}
