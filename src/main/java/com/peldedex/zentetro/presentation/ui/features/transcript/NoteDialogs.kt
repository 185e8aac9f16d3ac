package com.peldedex.zentetro.presentation.ui.features.transcript

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.peldedex.zentetro.presentation.ui.features.transcript.component.NoteFeedbackReasonsSheet
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptData
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.delete
import zentetro.composeapp.generated.resources.delete_recording_info
import zentetro.composeapp.generated.resources.delete_recording_title
import zentetro.composeapp.generated.resources.notes_edit_my_notes
import zentetro.composeapp.generated.resources.notes_save
import zentetro.composeapp.generated.resources.rename
import zentetro.composeapp.generated.resources.save

/**
 * The note's dialogs both layouts share: rename, delete, the user's notes, one transcript line,
 * and the reasons sheet of a "not good" rating.
 */
@Composable
internal fun NoteDialogs(
    state: TranscriptContract.State,
    onEvent: (TranscriptContract.Event) -> Unit,
) {
    val name = state.recording?.displayName.orEmpty()
    if (state.showRenameDialog) {
        TextDialog(
            title = stringResource(Res.string.rename),
            initial = name,
            confirm = stringResource(Res.string.save),
            onConfirm = { onEvent(TranscriptContract.Event.RenameNote(it)) },
            onDismiss = { onEvent(TranscriptContract.Event.DismissRenameDialog) },
        )
    }
    if (state.showDeleteConfirm) {
        AlertDialog(
            onDismissRequest = { onEvent(TranscriptContract.Event.CancelDelete) },
            title = { Text(stringResource(Res.string.delete_recording_title, name)) },
            text = { Text(stringResource(Res.string.delete_recording_info)) },
            confirmButton = {
                TextButton(onClick = { onEvent(TranscriptContract.Event.DeleteNote) }) { Text(stringResource(Res.string.delete)) }
            },
            dismissButton = {
                TextButton(onClick = { onEvent(TranscriptContract.Event.CancelDelete) }) { Text(stringResource(Res.string.cancel)) }
            },
        )
    }
    if (state.showEditUserNotes) {
        TextDialog(
            title = stringResource(Res.string.notes_edit_my_notes),
            initial = state.userNotes.orEmpty(),
            confirm = stringResource(Res.string.notes_save),
            singleLine = false,
            onConfirm = { onEvent(TranscriptContract.Event.SaveUserNotes(state.currentRecordingId ?: 0, it)) },
            onDismiss = { onEvent(TranscriptContract.Event.DismissEditUserNotes) },
        )
    }
    val segments = (state.transcriptData as? TranscriptData.Segmented)?.segments
    val index = state.editingSegmentIndex
    if (segments != null && index != null && index in segments.indices) {
        TextDialog(
            title = segments[index].speaker,
            initial = segments[index].text,
            confirm = stringResource(Res.string.save),
            singleLine = false,
            onConfirm = { onEvent(TranscriptContract.Event.OnSaveSegmentText(index, it)) },
            onDismiss = { onEvent(TranscriptContract.Event.DismissSegmentEdit) },
        )
    }
    state.reasonsSheet?.let { NoteFeedbackReasonsSheet(it, state.isRatingSaving, onEvent) }
}

@Composable
private fun TextDialog(
    title: String,
    initial: String,
    confirm: String,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    singleLine: Boolean = true,
) {
    var text by remember(initial) { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = text,
                onValueChange = { text = it },
                singleLine = singleLine,
                modifier = Modifier.fillMaxWidth().heightIn(min = if (singleLine) 0.dp else 120.dp),
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(text) }) { Text(confirm) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } },
    )
}
