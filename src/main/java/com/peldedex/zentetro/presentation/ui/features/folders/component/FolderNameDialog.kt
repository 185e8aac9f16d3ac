/*
 * Shows an alert with one text field for a folder name, plus Cancel and Save actions. The typed
 * text lives in local state seeded from initialName. Save is gated on that text and on isSaving.
 * The error value chooses the message shown under the field.
 */
package com.peldedex.zentetro.presentation.ui.features.folders.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AlertTextField
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.features.folders.FoldersContract
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.f1_folder_name_exists
import zentetro.composeapp.generated.resources.f1_folder_name_hint
import zentetro.composeapp.generated.resources.f1_folder_name_too_long
import zentetro.composeapp.generated.resources.save
import org.jetbrains.compose.resources.stringResource

/**
 * Modal dialog for entering a folder name.
 * The [error] parameter drives the inline error shown below the text field.
 * [onEdit] is called when the user changes the text while an error is shown,
 * allowing the parent to clear the error state.
 */
@Composable
fun FolderNameDialog(
    title: String,
    initialName: String,
    error: FoldersContract.NameError?,
    isSaving: Boolean = false,
    onSubmit: (String) -> Unit,
    onEdit: () -> Unit = {},
    onDismiss: () -> Unit,
) {
    // initialName is read only on first composition, so a later change to it does not reset text
    // the user has typed.
    var name by remember { mutableStateOf(initialName) }
    // Blank text, such as "" or "   ", keeps Save disabled, and so does an in-flight save.
    val canSave = name.isNotBlank() && !isSaving
    // The check is repeated here, so the click does nothing if it arrives after canSave has turned
    // false.
    val submit: () -> Unit = {
        if (canSave) {
            onSubmit(name)
        }
    }
    // A null error yields no text. TooLong maps to the too-long message and Duplicate to the
    // name-exists message. Any other value falls back to the generic message.
    val errorText: String? = error?.let {
        stringResource(
            Res.string.f1_folder_name_too_long.takeIf { error == FoldersContract.NameError.TooLong }
                ?: Res.string.f1_folder_name_exists.takeIf { error == FoldersContract.NameError.Duplicate }
                ?: Res.string.error_generic_message,
        )
    }

    // The text change calls onEdit before storing the new value, and only when an error is shown
    // and the text really differs. Cancel and an outside dismiss both go to onDismiss.
    AppAlert(
        title = title,
        testTag = "folder_name_dialog",
        textField = AlertTextField(
            value = name,
            onValueChange = {
                if (error != null && it != name) onEdit()
                name = it
            },
            placeholder = stringResource(Res.string.f1_folder_name_hint),
            error = errorText,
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
                onClick = submit,
            ),
        ),
        onDismiss = onDismiss,
    )
}
