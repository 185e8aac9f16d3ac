package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.runtime.DisposableEffectResult
import com.peldedex.zentetro.presentation.ui.features.global.GlobalContract
import com.peldedex.zentetro.presentation.ui.features.global.GlobalViewModel

/**
 * Clears the selected label id when the folder screen leaves the composition.
 */
class FolderScreenFolderContentLambdaInlinedOnDisposeClosure6x0x1(
    private val globalViewModel: GlobalViewModel,
) : DisposableEffectResult {
    /**
     * Runs on every exit from the composition, so the global selection never keeps a stale label.
     */
    override fun dispose() {
        // Null means no label is selected.
        globalViewModel.setEvent(GlobalContract.Event.SetSelectedLabelId(null))
    }
}
