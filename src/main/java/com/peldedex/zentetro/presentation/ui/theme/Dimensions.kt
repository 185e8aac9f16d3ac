/*
 * Holds the shared spacing and size constants in dp, plus a Composable that reads the top
 * safe-drawing inset and converts it to pixels using the density of the current composition.
 */
package com.peldedex.zentetro.presentation.ui.theme

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

val xxSmall = 4.dp
val xSmall = 8.dp
val small = 16.dp
val medium = 26.dp
val large = 32.dp
val extraLarge = 65.dp
val buttonHeight = 56.dp
val recordResumeButtonHeight = 64.dp
val recordResumeButtonCornerRadius = 24.dp
val iconSize = 24.dp

/**
 * Inset superior efectivo en píxeles en Composition
 */
@Composable
fun statusOrSafeTopInsetPx(): Float {
    val density = LocalDensity.current
    val safeTopDp = WindowInsets.safeDrawing.asPaddingValues()
        .calculateTopPadding()
    // The conversion uses the current density, so a 24 dp inset becomes 72 px at density 3.
    return with(density) { safeTopDp.toPx() }
}
