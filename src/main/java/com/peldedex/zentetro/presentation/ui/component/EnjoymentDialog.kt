/*
 * Shows a yes-or-no prompt asking whether the user enjoys the app, and picks one of two UIs with
 * isIosUi(): a platform AppAlert built from two AlertActions, or a Material3 AlertDialog. Both
 * paths use the same four string resources and the same three callbacks. Nothing here tracks
 * whether the dialog is visible, so the caller must stop composing it after any callback fires.
 * Dismissal is reported through onDismiss rather than onNo, so callers can tell an ignored prompt
 * from a declined one.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.isIosUi

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.enjoyment_dialog_title
import zentetro.composeapp.generated.resources.enjoyment_dialog_message
import zentetro.composeapp.generated.resources.enjoyment_dialog_no
import zentetro.composeapp.generated.resources.enjoyment_dialog_yes

import org.jetbrains.compose.resources.stringResource

/**
 * Custom Enjoyment Dialog
 *
 * Asks user if they are enjoying the app.
 * On iOS a platform alert is shown, elsewhere a Material dialog.
 */
@Composable
fun EnjoymentDialog(
    onYes: () -> Unit,
    onNo: () -> Unit,
    onDismiss: () -> Unit
) {
    if (isIosUi()) {
        // Actions are listed No first, then Yes, and only Yes is flagged isPrimary. The testTag
        // gives UI tests a fixed handle on the alert.
        AppAlert(
            title = stringResource(Res.string.enjoyment_dialog_title),
            message = stringResource(Res.string.enjoyment_dialog_message),
            actions = listOf(
                AlertAction(
                    label = stringResource(Res.string.enjoyment_dialog_no),
                    onClick = onNo
                ),
                AlertAction(
                    label = stringResource(Res.string.enjoyment_dialog_yes),
                    onClick = onYes,
                    isPrimary = true
                )
            ),
            onDismiss = onDismiss,
            testTag = "enjoyment_dialog"
        )
        // Without this return, the Material dialog below would also be composed, and two dialogs
        // would show at once.
        return
    }

    // For the Material AlertDialog, onDismissRequest fires on a back press or a tap outside the
    // dialog. That routes to onDismiss and does not count as a No answer.
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        confirmButton = {
            ZenteTroButton(
                onClick = onYes,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Yes sits in the confirm slot as the app's own button at full width, so it is the
                // main action.
                Text(stringResource(Res.string.enjoyment_dialog_yes))
            }
        },
        dismissButton = {
            TextButton(
                onClick = onNo,
                modifier = Modifier.fillMaxWidth()
            ) {
                // No is drawn at 60% alpha of onSurface so it reads as secondary next to the
                // filled Yes button.
                Text(
                    stringResource(Res.string.enjoyment_dialog_no),
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
        },
        title = {
            Box(modifier = Modifier.fillMaxWidth()) {
                // Text is centred inside a full-width Box because the title slot would otherwise
                // place it at the start edge.
                Text(
                    text = stringResource(Res.string.enjoyment_dialog_title),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.Center)
                )
            }
        },
        text = {
            Box(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                // The message uses onSurfaceVariant and the same centring, with 8dp of vertical
                // padding from the Box.
                Text(
                    text = stringResource(Res.string.enjoyment_dialog_message),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    )
}
