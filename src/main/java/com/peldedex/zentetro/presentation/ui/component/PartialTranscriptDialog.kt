/*
 * Renders the capped-partial modal from a PartialDialogState by switching on its action: an
 * upgrade prompt whose body depends on the reason, an alert that can only be acknowledged when the
 * audio is gone, or a confirm alert for a full transcription run. The composable keeps no state of
 * its own, so every tap goes back to the owner through the three callbacks, and the owner's new
 * slot value drives the next recomposition. The headline comes from the transcribed minute count
 * through partialTitleFor, and all three alerts pass the same PARTIAL_BLOCK_REASON tag.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import org.jetbrains.compose.resources.stringResource

import com.peldedex.zentetro.domain.model.PartialAction
import com.peldedex.zentetro.domain.model.PartialReason
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.full_transcription_confirm_action
import zentetro.composeapp.generated.resources.full_transcription_confirm_body
import zentetro.composeapp.generated.resources.full_transcription_confirm_title
import zentetro.composeapp.generated.resources.got_it
import zentetro.composeapp.generated.resources.partial_transcript_body_audio_gone
import zentetro.composeapp.generated.resources.partial_transcript_body_free_file
import zentetro.composeapp.generated.resources.partial_transcript_body_free_monthly
import zentetro.composeapp.generated.resources.partial_transcript_body_generic
import zentetro.composeapp.generated.resources.partial_transcript_body_trial_budget
import zentetro.composeapp.generated.resources.partial_transcript_title
import zentetro.composeapp.generated.resources.partial_transcript_title_one_minute
import zentetro.composeapp.generated.resources.partial_transcript_title_under_minute

/**
 * The modal matching a [PartialDialogState.action] — the shared host for the capped-partial
 * flow (see [PartialDialogState]). Stateless: the owner holds the [state] slot and wires the
 * three taps; the pure policy lives in [partialTitleFor], [partialDialogStateFor], and
 * [afterFullTranscription].
 */
@Composable
fun PartialTranscriptDialog(
    state: PartialDialogState,
    onUpgrade: () -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Each action maps to exactly one alert, so a new PartialAction value needs its own branch
    // here.
    when (state.action) {
        // Only this branch wires onUpgrade; the other two alerts offer no path to an upgrade.
        PartialAction.UPGRADE -> UpgradeAlert(
            blockReason = PARTIAL_BLOCK_REASON,
            title = partialTitle(state.transcribedMinutes),
            body = when (state.reason) {
                // FREE_FILE is the only body that also formats the transcribed minute count, after
                // the duration label.
                PartialReason.FREE_FILE -> stringResource(
                    Res.string.partial_transcript_body_free_file,
                    state.durationLabel,
                    state.transcribedMinutes,
                )
                // TRIAL_FILE has no dedicated string and falls back to the generic body, which
                // takes only the duration label.
                PartialReason.TRIAL_FILE -> stringResource(
                    Res.string.partial_transcript_body_generic,
                    state.durationLabel,
                )
                // The body `when` is an expression with no else branch, so adding a PartialReason
                // value will not compile until it gets a branch here.
                PartialReason.FREE_MONTHLY -> stringResource(
                    Res.string.partial_transcript_body_free_monthly,
                    state.durationLabel,
                )
                PartialReason.TRIAL_BUDGET -> stringResource(
                    Res.string.partial_transcript_body_trial_budget,
                    state.durationLabel,
                )
            },
            onUpgrade = onUpgrade,
            onDismiss = onDismiss,
        )
        // The single "got it" action and the outside dismiss both call onDismiss, so this state
        // can only be closed.
        PartialAction.AUDIO_GONE -> AppAlert(
            title = partialTitle(state.transcribedMinutes),
            actions = listOf(
                AlertAction(
                    label = stringResource(Res.string.got_it),
                    isPrimary = true,
                    onClick = onDismiss,
                ),
            ),
            onDismiss = onDismiss,
            message = stringResource(Res.string.partial_transcript_body_audio_gone, state.durationLabel),
            blockReason = PARTIAL_BLOCK_REASON,
        )
        // The title here is fixed and does not depend on transcribedMinutes, unlike the other two
        // branches.
        PartialAction.TRANSCRIBE -> AppAlert(
            title = stringResource(Res.string.full_transcription_confirm_title),
            actions = listOf(
                AlertAction(
                    label = stringResource(Res.string.cancel),
                    style = AlertActionStyle.Cancel,
                    onClick = onDismiss,
                ),
                // Disabled while a confirm is in flight so a double-tap can't launch a
                // duplicate transcription.
                AlertAction(
                    label = stringResource(Res.string.full_transcription_confirm_action),
                    isPrimary = true,
                    enabled = !state.isSubmitting,
                    onClick = onConfirm,
                ),
            ),
            onDismiss = onDismiss,
            message = stringResource(Res.string.full_transcription_confirm_body),
            blockReason = PARTIAL_BLOCK_REASON,
        )
    }
}

/** The dialog headline for the transcribed minute count. */
@Composable
private fun partialTitle(transcribedMinutes: Int): String = when (partialTitleFor(transcribedMinutes)) {
    // The minute count is bucketed by partialTitleFor, and the resulting bucket picks the string
    // resource.
    PartialTitle.UNDER_A_MINUTE -> stringResource(Res.string.partial_transcript_title_under_minute)
    // This bucket uses a fixed string, so no count is passed in.
    PartialTitle.ONE_MINUTE -> stringResource(Res.string.partial_transcript_title_one_minute)
    // Only this bucket formats the count into the title; for example, a count of 5 fills the
    // string's placeholder with 5.
    PartialTitle.MINUTES -> stringResource(Res.string.partial_transcript_title, transcribedMinutes)
}

/** Source tag passed to the partial-transcript alerts. */
private const val PARTIAL_BLOCK_REASON = "partial_transcript"
