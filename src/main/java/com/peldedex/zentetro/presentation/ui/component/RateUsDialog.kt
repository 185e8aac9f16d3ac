package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Asks a user who enjoys the app for a store rating: rating calls [onRatePlayStore], reporting a
 * problem calls [onGotProblem], and a back press or outside tap calls [onDismiss].
 */
@Composable
fun RateUsDialog(
    onRatePlayStore: () -> Unit,
    onGotProblem: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(16.dp),
        confirmButton = {
            ZenteTroButton(onClick = onRatePlayStore, content = ComposableSingletonsRateUsDialogKt.rateButtonLambda)
        },
        dismissButton = {
            TextButton(onClick = onGotProblem, content = ComposableSingletonsRateUsDialogKt.problemButtonLambda)
        },
        title = ComposableSingletonsRateUsDialogKt.contentLambda,
        text = ComposableSingletonsRateUsDialogKt.messageLambda
    )
}
