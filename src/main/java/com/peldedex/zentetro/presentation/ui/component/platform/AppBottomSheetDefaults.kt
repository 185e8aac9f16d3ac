package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** The app's defaults for the Material bottom sheet of [AppSheet]. */
object AppBottomSheetDefaults {
    /** A slimmer, quieter grabber than Material's. */
    @Composable
    fun DragHandle() {
        // 36 × 4 dp at 40% alpha: smaller and fainter than Material's default handle.
        BottomSheetDefaults.DragHandle(
            width = 36.dp,
            height = 4.dp,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
        )
    }
}
