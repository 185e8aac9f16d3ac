package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.note_menu_edit_speakers
import zentetro.composeapp.generated.resources.update_speaker

/**
 * One name field per speaker of the note; saving hands back every speaker id with its name, so a
 * single event renames them all.
 */
@Composable
fun MultiSpeakerEditDialog(
    speakerIds: List<String>,
    onDismiss: () -> Unit,
    onSave: (Map<String, String>) -> Unit,
    currentNames: Map<String, String> = emptyMap(),
) {
    // Rebuilt when the ids or the current names change, which drops unsaved edits. A speaker with
    // no name starts with its own id ("S1" shows "S1").
    val names = remember(speakerIds, currentNames) {
        mutableStateMapOf<String, String>().apply { speakerIds.forEach { put(it, currentNames[it] ?: it) } }
    }
    // Saving trims every name and keeps each id. A cleared field is sent as an empty string, not
    // left out.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.note_menu_edit_speakers)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // One field per id, in list order, labelled with the id.
                speakerIds.forEach { id ->
                    OutlinedTextField(
                        value = names[id].orEmpty(),
                        onValueChange = { names[id] = it },
                        label = { Text(id) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(speakerIds.associateWith { names[it]?.trim().orEmpty() }) }) {
                Text(stringResource(Res.string.update_speaker))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } },
    )
}
