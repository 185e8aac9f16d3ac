/*
 * Runs as a suspending block that consumes the view model's effect stream, mapping each effect in
 * arrival order to either a pop of the current screen or a snackbar message.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import androidx.compose.material3.SnackbarHostState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope

// Collects the screen's one-shot effects and turns them into navigation or snackbar messages.
internal class SalesAccountEditScreenContentClosure1x1(
    private val vm: SalesAccountEditViewModel,
    private val navigator: Navigator?,
    private val snackbarHostState: SnackbarHostState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Effects are handled one at a time, so while a snackbar is showing, later effects wait
        // until it is dismissed.
        vm.uiEffect.collect { value ->
            when (value) {
                is SalesAccountEditContract.Effect.NavigateBackWithId -> navigator?.pop()
                // Both navigation effects pop one screen, and with a null navigator neither does
                // anything.
                SalesAccountEditContract.Effect.NavigateBackAfterDelete -> navigator?.pop()
                is SalesAccountEditContract.Effect.ShowSnack -> snackbarHostState.showSnackbar(value.message)
            }
        }
    }
}
