/*
 * A suspending action for the folder picker that first closes the sheet and then reports the
 * chosen folder ids to the caller.
 */
package com.peldedex.zentetro.presentation.ui.features.ask.component

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Hides the bottom sheet, then invokes [onDone] with the current selection.
 */
internal class AskFolderPickerSheetAskFolderPickerSheetClosure1x1x2x1x1(
    private val sheetState: SheetState,
    private val onDone: (Set<Long>) -> Unit,
    private val selection: MutableState<Set<Long>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // hide() suspends until the sheet has finished hiding, so onDone runs only afterwards. If
        // the coroutine is cancelled during the hide, onDone is skipped.
        sheetState.hide()
        // selection.value is read at this moment, so the latest set of picked ids is passed on.
        onDone(selection.value)
    }
}
