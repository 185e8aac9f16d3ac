/*
 * Collects folder screen effects and acts on each one. A snackbar effect starts a copy
 * confirmation in the held scope, and the back effect pops the navigator.
 */
package com.peldedex.zentetro.presentation.ui.features.folders

import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.presentation.ui.component.clipboard.CopyConfirmationController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class FolderScreenFolderContentClosure3x1x1(
    private val navigator: Navigator,
    private val scope: CoroutineScope,
    private val copyConfirmation: CopyConfirmationController?,
) : FlowCollector<FolderContract.Effect> {

    override suspend fun emit(effect: FolderContract.Effect) {
        when (effect) {
            is FolderContract.Effect.ShowSnackbar -> scope.launch {
                copyConfirmation?.confirm(effect.message.resolve())
            }
            FolderContract.Effect.NavigateBack -> navigator.pop()
        }
    }
}
