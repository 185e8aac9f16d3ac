package com.peldedex.zentetro.presentation.ui.features.transcript.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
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
import com.peldedex.zentetro.presentation.ui.features.transcript.RenameSheetState
import org.jetbrains.compose.resources.stringResource
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.edit_speaker_name_title
import zentetro.composeapp.generated.resources.speaker_name_hint
import zentetro.composeapp.generated.resources.update_speaker

/**
 * Names one speaker: a field prefilled with the current (or guessed) name and the attendees and
 * the user's own name as quick picks. [onSave] gets the name and whether it was picked from the
 * attendees.
 */
@Composable
fun RenameSpeakerSheet(
    sheet: RenameSheetState,
    onSave: (name: String, pickedAttendee: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the sheet, so opening it for another speaker resets the name and the pick.
    var name by remember(sheet) { mutableStateOf(sheet.currentName) }
    var picked by remember(sheet) { mutableStateOf(false) }
    // Attendees first, then the user's name, with blanks dropped and repeats kept once. ["Ana",
    // "Ben"] plus "Ana" gives ["Ana", "Ben"].
    val suggestions = (sheet.attendees + listOfNotNull(sheet.profileName)).filter { it.isNotBlank() }.distinct()
    // Save is disabled while the name is blank, and the saved name is trimmed.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(Res.string.edit_speaker_name_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Typing clears the pick flag, so an attendee name edited by hand counts as typed.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it; picked = false },
                    placeholder = { Text(stringResource(Res.string.speaker_name_hint)) },
                    label = { Text(sheet.label) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // With no suggestions, the chip row is left out entirely.
                if (suggestions.isNotEmpty()) {
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The user's own name counts as picked only if it is also among the
                        // attendees.
                        suggestions.forEach { suggestion ->
                            AssistChip(
                                onClick = { name = suggestion; picked = suggestion in sheet.attendees },
                                label = { Text(suggestion) },
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name.trim(), picked) }, enabled = name.isNotBlank()) {
                Text(stringResource(Res.string.update_speaker))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.cancel)) } },
    )
}
