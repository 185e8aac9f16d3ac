/*
 * Runs as a suspending block that reads the current screen state and shows its message in a short
 * snackbar, but only when the state asks for the label-assigned snackbar.
 */
package com.peldedex.zentetro.presentation.ui.features.labels

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

// Shows the snackbar message once a label has been assigned.
internal class SelectLabelsScreenContentClosure1x1(
    private val snackbarHostState: SnackbarHostState,
    private val stateDelegate: State<SelectLabelsContract.State>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Both the flag and a non-null message are required, and the null check is what lets the
        // !! below run without throwing.
        if (stateDelegate.value.showLabelAssignedSnackbar &&
            stateDelegate.value.snackbarMessage != null
        ) {
            val message = stateDelegate.value.snackbarMessage!!
            snackbarHostState.showSnackbar(
                message = message,
                duration = SnackbarDuration.Short,
            )
        }
    }
}
