package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Asks for a store rating: [onRateNow] goes to the review page, [onProblem] to feedback instead.
 */
@Composable
fun RateUsDialog(
    onRateNow: () -> Unit,
    onProblem: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = {
            Column {
                ComposableSingletonsRateUsDialogKt.contentLambda()
                Spacer(Modifier.height(8.dp))
                ComposableSingletonsRateUsDialogKt.messageLambda()
            }
        },
        confirmButton = { TextButton(onClick = onRateNow, content = ComposableSingletonsRateUsDialogKt.rateButtonLambda) },
        dismissButton = { TextButton(onClick = onProblem, content = ComposableSingletonsRateUsDialogKt.problemButtonLambda) },
    )
}
