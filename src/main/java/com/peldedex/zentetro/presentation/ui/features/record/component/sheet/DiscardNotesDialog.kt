/*
 * Builds the confirmation shown before a recording is discarded. It turns recordedSeconds into a
 * short duration string, puts that string into the message, and passes an ordered list of actions
 * to AppAlert. The order is save, then destructive discard, then the optional
 * discard-but-keep-notes, then a cancel that keeps recording. Dismissing outside the buttons also
 * calls onKeepGoing, so a stray tap never discards anything.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component.sheet

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.notes_discard_body
import zentetro.composeapp.generated.resources.notes_discard_confirm
import zentetro.composeapp.generated.resources.notes_discard_keep_notes
import zentetro.composeapp.generated.resources.notes_discard_title
import zentetro.composeapp.generated.resources.notes_duration_min
import zentetro.composeapp.generated.resources.notes_duration_sec
import zentetro.composeapp.generated.resources.notes_keep_going
import zentetro.composeapp.generated.resources.notes_save
import org.jetbrains.compose.resources.stringResource

// Confirmation shown before discarding a recording. Save is the default action;
// "discard, keep notes" is only offered when there are notes.
@Composable
fun DiscardNotesDialog(
    recordedSeconds: Long,
    hasNotes: Boolean,
    onSave: () -> Unit,
    onDiscard: () -> Unit,
    onDiscardKeepNotes: () -> Unit,
    onKeepGoing: () -> Unit,
) {
    // Durations of a minute or more are rounded to the nearest minute.
    val duration = if (recordedSeconds >= 60) {
        // Adding 30 before the integer divide rounds half up. For example, 89 s gives 119 / 60 = 1
        // min, and 90 s gives 120 / 60 = 2 min.
        stringResource(Res.string.notes_duration_min, ((recordedSeconds + 30) / 60).toInt())
    } else {
        // Under a minute the raw seconds are shown unrounded, so 59 s stays 59 seconds.
        stringResource(Res.string.notes_duration_sec, recordedSeconds.toInt())
    }
    val save = stringResource(Res.string.notes_save)
    val discard = stringResource(Res.string.notes_discard_confirm)
    val keepNotes = stringResource(Res.string.notes_discard_keep_notes)
    val keepGoing = stringResource(Res.string.notes_keep_going)
    AppAlert(
        title = stringResource(Res.string.notes_discard_title),
        message = stringResource(Res.string.notes_discard_body, duration),
        actions = buildList {
            add(AlertAction(label = save, isPrimary = true, onClick = onSave))
            add(AlertAction(
                label = discard,
                style = AlertActionStyle.Destructive,
                onClick = onDiscard,
            ))
            // Without notes this option is left out, so the list holds three actions instead of
            // four.
            if (hasNotes) {
                add(AlertAction(
                    label = keepNotes,
                    onClick = onDiscardKeepNotes,
                ))
            }
            add(AlertAction(
                label = keepGoing,
                style = AlertActionStyle.Cancel,
                onClick = onKeepGoing,
            ))
        },
        onDismiss = onKeepGoing,
        testTag = "record_discard_dialog",
    )
}
