/*
 * Shows an alert dialog through AppAlert that hides itself after the user acts. A remembered flag
 * controls visibility. Each action runs the caller's callback first and then clears the flag.
 * After that, the composable draws nothing for as long as it stays in composition.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector

import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ok

import org.jetbrains.compose.resources.stringResource

@Composable
fun ZenteTroDialog(
    onDismiss: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    title: String,
    message: String,
    showAlertIcon: Boolean = true,
    positiveButtonText: String? = stringResource(Res.string.ok),
    negativeButtonText: String? = null,
    icon: ImageVector? = AppIcons.warningFilled.material,
    dismissible: Boolean = true,
    destructive: Boolean = false,
    maskTitle: Boolean = false,
) {
    // The dialog hides itself after any action or an allowed dismissal.
    val openAlertDialog = remember { mutableStateOf(true) }
    // The flag is remembered with no keys, so new title or message values from the caller will not
    // reopen a closed dialog. Only leaving and re-entering composition resets it.
    if (!openAlertDialog.value) return

    // An explicit null still falls back to the OK label, so the positive button always has text.
    // Only the negative button can be left out.
    val positiveText = positiveButtonText ?: stringResource(Res.string.ok)
    // When showAlertIcon is false, no icon is passed, whatever icon holds.
    AppAlert(
        title = title,
        message = message,
        materialIcon = if (showAlertIcon) icon else null,
        maskTitle = maskTitle,
        onDismiss = {
            if (!dismissible) return@AppAlert
            onDismiss?.invoke()
            openAlertDialog.value = false
        },
        actions = buildList {
            // The cancel button calls onDismiss and closes even when dismissible is false. That
            // flag only guards the alert's own dismissal path.
            if (negativeButtonText != null) {
                add(
                    AlertAction(
                        label = negativeButtonText,
                        style = AlertActionStyle.Cancel,
                        onClick = {
                            onDismiss?.invoke()
                            openAlertDialog.value = false
                        },
                    )
                )
            }
            // The positive action is always added last, after any cancel action. A destructive
            // action is not marked primary, so pressing Enter cannot confirm it
            // by accident.
            add(
                AlertAction(
                    label = positiveText,
                    style = if (destructive) AlertActionStyle.Destructive else AlertActionStyle.Default,
                    isPrimary = !destructive,
                    onClick = {
                        onConfirm?.invoke()
                        openAlertDialog.value = false
                    },
                )
            )
        },
        testTag = "note_ai_dialog",
    )
}
