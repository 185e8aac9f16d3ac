package com.peldedex.zentetro.presentation.ui.component

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.logFullTranscriptionRequested
import com.peldedex.zentetro.analytics.logUpgradePromptShown
import com.peldedex.zentetro.analytics.logUpgradePromptTapped
import com.peldedex.zentetro.domain.model.FullTranscriptionResult
import com.peldedex.zentetro.domain.model.PartialAction
import com.peldedex.zentetro.domain.model.PartialTranscript
import com.peldedex.zentetro.domain.model.usage.PlanTier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Drives the [PartialTranscriptDialog] for a single surface: it turns a recording's
 * [PartialTranscript] verdict into the dialog state, runs the full-transcription confirm and
 * logs the funnel. The owner hosts the dialog slot and handles the side effects via the
 * callbacks; it exposes `open`/`dismiss`/`upgradeTapped` + the dialog composable and
 * reacts via [onRunInProgress]/[showMessage].
 */
class PartialTranscriptController(
    private val surface: String,
    private val scope: CoroutineScope,
    private val analytics: AnalyticsHelper,
    /** Live current tier, sampled when a verdict opens the dialog. */
    private val currentTier: () -> PlanTier,
    /** Performs the full-transcription run; the result drives the dialog's follow-up. */
    private val requestFullTranscription: suspend (recordingId: Int) -> FullTranscriptionResult,
    /** Reads the owner's live dialog slot (the owner holds state so the dialog recomposes). */
    private val read: () -> PartialDialogState?,
    /** Writes the owner's dialog slot; null dismisses. */
    private val write: (PartialDialogState?) -> Unit,
    /** Feeds an informational message back to the owner. */
    private val showMessage: (PartialMessage) -> Unit,
    /** Fires when the requested run is already in progress (default: no-op). */
    private val onRunInProgress: (recordingId: Int) -> Unit = {},
) {
    /** Opens the dialog for [recordingId] reaching [partial], logging the shown event. */
    fun open(recordingId: Int, durationLabel: String, partial: PartialTranscript) {
        // The tier is read at open time, so a later tier change does not alter a dialog already
        // showing; it takes effect on the next open.
        val dialog = partialDialogStateFor(recordingId, durationLabel, partial, currentTier())
        write(dialog)
        // Only the upgrade variant is part of the funnel, so TRANSCRIBE and AUDIO_GONE dialogs
        // open without a shown event.
        if (dialog.action == PartialAction.UPGRADE) analytics.logUpgradeShown(dialog)
    }

    // Writing null clears the owner's slot, which removes the dialog; an in-flight confirm still
    // finishes and decides against whatever slot it then finds.
    fun dismiss() = write(null)

    /** Logs the upgrade tap for this surface and closes the dialog. */
    fun upgradeTapped() {
        // The tap is logged only if a dialog is still open, since the funnel key comes from its
        // reason; the slot is cleared either way.
        read()?.let { analytics.logUpgradePromptTapped(limitOf(it), surface) }
        write(null)
    }

    fun confirm() {
        val open = read() ?: return
        // Re-entry guard: only a TRANSCRIBE dialog can be confirmed, and once confirmed we latch
        // [PartialDialogState.isSubmitting] so a double-tap can't launch a duplicate run.
        if (open.isSubmitting || open.action != PartialAction.TRANSCRIBE) return
        // The latch is written before launching so the recomposed dialog disables its confirm
        // button while the run is suspended.
        write(open.copy(isSubmitting = true))
        scope.launch {
            val result = requestFullTranscription(open.recordingId)
            // The result name is lowercased to form the analytics value, so renaming a result
            // constant changes the logged funnel value.
            analytics.logFullTranscriptionRequested(surface, result.name.lowercase())
            // The owner hears about an already-running transcription before the dialog follow-up
            // is decided, independent of the outcome below.
            if (result.isRunInProgress) onRunInProgress(open.recordingId)
            val outcome = afterFullTranscription(result, open)
            // Re-read the slot rather than trusting the `open` capture above: it may have
            // changed while the run was suspended.
            val current = read()
            val next = dialogAfterOutcome(current, open, outcome)
            // Skipping an unchanged write avoids a redundant slot update; the same comparison
            // gates the upgrade log below.
            if (next != current) write(next)
            when (outcome) {
                is PartialDialogOutcome.Close -> outcome.message?.let(showMessage)
                // Log the upgrade only when this run actually changed the slot.
                is PartialDialogOutcome.ShowUpgrade -> if (next != current) analytics.logUpgradeShown(outcome.state)
                is PartialDialogOutcome.Stay -> showMessage(outcome.message)
            }
        }
    }

    private fun AnalyticsHelper.logUpgradeShown(dialog: PartialDialogState) =
        logUpgradePromptShown(limitOf(dialog), surface)

    // Funnel limit key: the partial dialog's reason, prefixed with `partial_`.
    private fun limitOf(dialog: PartialDialogState) = "partial_" + dialog.reason.analyticsKey
}
