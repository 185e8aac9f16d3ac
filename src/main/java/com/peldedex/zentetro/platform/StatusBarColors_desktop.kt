package com.peldedex.zentetro.platform

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color

/**
 * No-op on desktop: there is no system status/navigation bar to match.
 */
@Composable
fun StatusBarColors(
    statusBarColor: Color,
    navigationBarColor: Color,
) {
    // Intentionally empty: desktop has no system bars to tint.
    SideEffect { /* no-op */ }
}
