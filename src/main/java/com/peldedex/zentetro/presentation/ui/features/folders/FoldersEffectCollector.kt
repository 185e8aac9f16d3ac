/*
 * Routes each one-time effect from the folders flow. A message effect is shown through the
 * optional copy-confirmation controller and closes nothing. Every other effect first hides the
 * sheet and sends Dismiss to the view model, then invokes the matching callback held in its State.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.material3.SheetState
import androidx.compose.runtime.State

import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Central handler for the screen's one-time effects: shows a message through [controller] when
 * one is available, otherwise hides the sheet, dismisses the screen and forwards the navigation
 * callback.
 */
internal class FoldersEffectCollector(
    private val scope: CoroutineScope,
    private val sheetState: SheetState,
    private val viewModel: FoldersViewModel,
    private val controller: CopyConfirmationController?,
    private val openFolder: State<(Long) -> Unit>,
    private val openAllNotes: State<() -> Unit>,
    private val openSharedWithMe: State<() -> Unit>
) : FlowCollector<FoldersContract.Effect> {

    override suspend fun emit(effect: FoldersContract.Effect) {
        if (effect is FoldersContract.Effect.ShowMessage) {
            // Launched in scope so emit returns without waiting for the confirmation; with a null
            // controller the message is dropped.
            scope.launch {
                controller?.confirm(effect.message.resolve())
            }
            return
        }

        // hide suspends, so Dismiss and the navigation callback run only after it returns.
        sheetState.hide()
        viewModel.setEvent(FoldersContract.Event.Dismiss)
        // Reading each State's value at call time uses the newest callback.
        when (effect) {
            is FoldersContract.Effect.NavigateToFolder ->
                openFolder.value(effect.labelId)
            FoldersContract.Effect.NavigateToAllNotes ->
                openAllNotes.value()
            FoldersContract.Effect.NavigateToSharedWithMe ->
                openSharedWithMe.value()
            is FoldersContract.Effect.ShowMessage -> Unit
        }
    }
}
