package com.peldedex.zentetro.presentation.ui.features.folders

import androidx.compose.material3.SheetState

import kotlinx.coroutines.CoroutineScope

/** Hides the sheet, then tells the view model the screen was dismissed. */
internal class FoldersSheetFoldersSheetContentCloseSheetClosure1x1x1(
    private val sheetState: SheetState,
    private val viewModel: FoldersViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Hide suspends until the sheet animation ends, so Dismiss is sent only after the sheet is
        // off screen.
        sheetState.hide()
        viewModel.setEvent(FoldersContract.Event.Dismiss)
    }
}
