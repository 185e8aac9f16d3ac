/*
 * Renders a bottom sheet where the user picks any number of feedback reasons for a note and adds
 * an optional comment. The composable holds no selection or text state of its own: every chip tap,
 * keystroke, skip, dismissal and send becomes a TranscriptContract event. The caller applies these
 * to ReasonsSheetState and recomposes with the new sheet. The labelRes mapping supplies each
 * chip's label, and the comment length is capped before the event is sent.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.domain.model.feedback.NoteFeedbackReason
import com.peldedex.zentetro.platform.replay.replayMask
import com.peldedex.zentetro.presentation.ui.component.sheet.NoteSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.ReasonsSheetState
import com.peldedex.zentetro.presentation.ui.features.transcript.TranscriptContract
import com.peldedex.zentetro.presentation.utils.verticalColumnScrollbar

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.note_rate_reason_missed_key_points
import zentetro.composeapp.generated.resources.note_rate_reason_too_long
import zentetro.composeapp.generated.resources.note_rate_reason_wrong_facts
import zentetro.composeapp.generated.resources.note_rate_reason_wrong_language
import zentetro.composeapp.generated.resources.note_rate_reason_wrong_speakers
import zentetro.composeapp.generated.resources.note_rate_reasons_comment_hint
import zentetro.composeapp.generated.resources.note_rate_reasons_send
import zentetro.composeapp.generated.resources.note_rate_reasons_skip
import zentetro.composeapp.generated.resources.note_rate_reasons_title

import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Upper bound on comment characters, applied before the text leaves the field.
 */
private const val MAX_REASON_COMMENT = 2000

/**
 * The when is exhaustive over the enum, so adding a NoteFeedbackReason without a branch here fails
 * to compile instead of leaving a chip without a label.
 */
fun NoteFeedbackReason.labelRes(): StringResource = when (this) {
    NoteFeedbackReason.MISSED_KEY_POINTS -> Res.string.note_rate_reason_missed_key_points
    NoteFeedbackReason.WRONG_FACTS -> Res.string.note_rate_reason_wrong_facts
    NoteFeedbackReason.WRONG_SPEAKERS -> Res.string.note_rate_reason_wrong_speakers
    NoteFeedbackReason.WRONG_LANGUAGE -> Res.string.note_rate_reason_wrong_language
    NoteFeedbackReason.TOO_LONG -> Res.string.note_rate_reason_too_long
}

/** Tell us what was wrong (multi-select) plus a short note. */
@Composable
fun NoteFeedbackReasonsSheet(
    sheet: ReasonsSheetState,
    isSaving: Boolean,
    onEvent: (TranscriptContract.Event) -> Unit,
) {
    // One remembered scroll state feeds both the scrollbar and verticalScroll, so the bar tracks
    // the real scroll position across recompositions.
    val scroll = rememberScrollState()
    // Dismissing the sheet and tapping skip both emit OnSkipReasons, so the two exits are handled
    // the same way.
    NoteSheet(
        onDismiss = { onEvent(TranscriptContract.Event.OnSkipReasons) },
        title = stringResource(Res.string.note_rate_reasons_title),
        blockReason = "note_rate_reasons",
        leading = {
            TextButton(onClick = { onEvent(TranscriptContract.Event.OnSkipReasons) }) {
                Text(
                    stringResource(Res.string.note_rate_reasons_skip),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        trailing = {
            TextButton(onClick = { onEvent(TranscriptContract.Event.OnSendReasons) }, enabled = !isSaving) {
                Text(stringResource(Res.string.note_rate_reasons_send))
            }
        },
    ) {
        // With weight(1f, fill = false) the body takes at most the sheet's remaining height but
        // can shrink to its content. imePadding comes before the scroll modifiers, so the
        // scrollable area shrinks above the keyboard. The padding after verticalScroll sits inside
        // the scrolled content.
        Column(
            modifier = Modifier.weight(1f, fill = false).imePadding().verticalColumnScrollbar(scroll).verticalScroll(scroll).padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The chips wrap onto further lines when they do not fit the width.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp), 
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips appear in enum declaration order. A chip looks selected only after the
                // caller adds its reason to sheet.selected.
                NoteFeedbackReason.entries.forEach { reason ->
                    val on = reason in sheet.selected
                    FilterChip(
                        selected = on, 
                        onClick = { onEvent(TranscriptContract.Event.OnToggleReason(reason)) },
                        label = { Text(stringResource(reason.labelRes())) },
                    )
                }
            }
            OutlinedTextField(
                value = sheet.comment,
                onValueChange = { onEvent(TranscriptContract.Event.OnReasonsCommentChange(it.take(MAX_REASON_COMMENT))) },
                placeholder = { Text(stringResource(Res.string.note_rate_reasons_comment_hint)) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 96.dp).replayMask(), // Free-text comment is masked in replays.
                textStyle = MaterialTheme.typography.bodyMedium,
                maxLines = 6,
                minLines = 3,
            )
        }
    }
}
