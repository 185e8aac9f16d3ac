package com.peldedex.zentetro.presentation.ui.features.home.component

import androidx.compose.runtime.Composable
import com.peldedex.zentetro.presentation.ui.component.platform.AlertAction
import com.peldedex.zentetro.presentation.ui.component.platform.AlertActionStyle
import com.peldedex.zentetro.presentation.ui.component.platform.AppAlert
import com.peldedex.zentetro.presentation.ui.features.home.CallImportFailure
import com.peldedex.zentetro.presentation.ui.features.home.CallImportFailureReason
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.call_import_failed_title
import zentetro.composeapp.generated.resources.call_import_how_to
import zentetro.composeapp.generated.resources.call_import_reason_generic
import zentetro.composeapp.generated.resources.call_import_reason_too_short
import zentetro.composeapp.generated.resources.call_import_try_again
import zentetro.composeapp.generated.resources.ok
import org.jetbrains.compose.resources.stringResource

/**
 * Alert shown when a call import fails. The actions depend on
 * [CallImportFailure.canRetry]:
 *  - Retryable: a how-to action and a primary "try again" action.
 *  - Terminal: an OK button that dismisses and a primary how-to action.
 */
@Composable
fun CallImportFailedDialog(
    failure: CallImportFailure,
    onTryAgain: () -> Unit,
    onHowTo: () -> Unit,
    onDismiss: () -> Unit
) {
    // The when is exhaustive over CallImportFailureReason, so adding a reason fails to compile
    // until it gets a message string here.
    val reason = when (failure.reason) {
        CallImportFailureReason.TooShort -> stringResource(Res.string.call_import_reason_too_short)
        CallImportFailureReason.Generic -> stringResource(Res.string.call_import_reason_generic)
    }
    // Resolved before AppAlert because stringResource is composable and must run in composition,
    // not inside a callback.
    val title = stringResource(Res.string.call_import_failed_title)

    // The alert's onDismiss and the terminal OK button both call onDismiss, so an outside tap and OK
    // behave the same; the retryable branch has no button that dismisses.
    AppAlert(
        title = title,
        message = reason,
        onDismiss = onDismiss,
        blockReason = "call_import_failed_dialog",
        actions = if (failure.canRetry) {
            // Retryable: how-to plus a primary retry action.
            listOf(
                AlertAction(label = stringResource(Res.string.call_import_how_to), onClick = onHowTo),
                AlertAction(
                    label = stringResource(Res.string.call_import_try_again),
                    isPrimary = true,
                    onClick = onTryAgain
                )
            )
        } else {
            // Terminal: OK is the Cancel button and dismisses; how-to is the primary action.
            listOf(
                AlertAction(
                    label = stringResource(Res.string.ok),
                    style = AlertActionStyle.Cancel,
                    onClick = onDismiss
                ),
                AlertAction(
                    label = stringResource(Res.string.call_import_how_to),
                    isPrimary = true,
                    onClick = onHowTo
                )
            )
        }
    )
}
