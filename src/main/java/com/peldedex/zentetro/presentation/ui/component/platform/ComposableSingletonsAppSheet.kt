package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

/**
 * Default Material3 drag handle for bottom sheets.
 */
object ComposableSingletonsAppSheet {
    /**
     * Kept as one shared lambda instance, so sheets can pass the same drag-handle slot instead of
     * building a new one each time.
     */
    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
