/*
 * Shows a rename dialog whose text field edits local state, capped at MAX_NOTE_NAME_LENGTH
 * characters; Save passes the trimmed text to onRename and then calls onDismiss, while Cancel only
 * calls onDismiss.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AlertTextField
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.rename
import zentetro.composeapp.generated.resources.save

import org.jetbrains.compose.resources.stringResource

private const val MAX_NOTE_NAME_LENGTH = 120

@Composable
fun RenameNoteDialog(
    currentName: String,
    onRename: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Seeded once from currentName, so a later currentName does not reset what the user typed.
    var name by remember { mutableStateOf(currentName) }
    val trimmed = name.trim()
    // Example: with currentName "Draft", typing " Draft " trims to "Draft", so canSave is false;
    // blank input is also false.
    val canSave = trimmed.isNotEmpty() && trimmed != currentName

    // Keyed on every value the lambda reads, so it never runs with a stale canSave or trimmed.
    val save = remember(canSave, onRename, trimmed, onDismiss) {
        {
            // Rechecked so a call while Save is disabled does nothing.
            if (canSave) {
                onRename(trimmed)
                onDismiss()
            }
        }
    }

    AppAlert(
        testTag = "rename_note_dialog",
        title = stringResource(Res.string.rename),
        onDismiss = onDismiss,
        textField = AlertTextField(
            value = name,
            onValueChange = { name = it },
            maxLength = MAX_NOTE_NAME_LENGTH,
        ),
        actions = listOf(
            AlertAction(
                label = stringResource(Res.string.cancel),
                style = AlertActionStyle.Cancel,
                onClick = onDismiss,
            ),
            AlertAction(
                label = stringResource(Res.string.save),
                isPrimary = true,
                enabled = canSave,
                onClick = { save() },
            ),
        ),
    )
}
