/*
 * Shows a confirmation alert for deleting the account, with a cancel action and a destructive
 * confirm action whose label includes confirmCounter. While isLoading is true, both buttons are
 * disabled and dismissing from outside the buttons is ignored. Otherwise cancel and outside
 * dismissal both call onDismiss, and confirm calls onConfirm.
 */
package com.peldedex.zentetro.presentation.ui.features.account.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.confirm_delete_count
import zentetro.composeapp.generated.resources.delete_account_message
import zentetro.composeapp.generated.resources.delete_account_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun DeleteAccountDialog(
    confirmCounter: Int,
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Updated on every composition so it follows the current isLoading value.
    val isDialogDismissible = rememberUpdatedState(!isLoading)
    val title = stringResource(Res.string.delete_account_title)
    val message = stringResource(Res.string.delete_account_message)
    // The list is rebuilt on every composition, so each button's enabled flag follows isLoading
    // directly; confirmCounter is formatted into the confirm label, so 2 yields the
    // confirm_delete_count string filled with 2.
    val actions = listOf(
        AlertAction(
            label = stringResource(Res.string.cancel),
            style = AlertActionStyle.Cancel,
            enabled = !isLoading,
            onClick = onDismiss,
        ),
        AlertAction(
            label = stringResource(Res.string.confirm_delete_count, confirmCounter),
            style = AlertActionStyle.Destructive,
            enabled = !isLoading,
            onClick = onConfirm,
        ),
    )
    // Keyed on onDismiss only, so a new onDismiss lambda rebuilds this handler; outside dismissal
    // is ignored while loading.
    val onDismissClick = remember(onDismiss) {
        {
            // Reads the live isLoading value through the updated state.
            if (isDialogDismissible.value) {
                // This runs only when not loading; the cancel button calls onDismiss directly and
                // relies on its enabled flag instead.
                onDismiss()
            }
        }
    }

    // The fixed test tag identifies this alert by name.
    AppAlert(
        title = title,
        actions = actions,
        message = message,
        onDismiss = onDismissClick,
        testTag = "delete_account_dialog",
    )
}
