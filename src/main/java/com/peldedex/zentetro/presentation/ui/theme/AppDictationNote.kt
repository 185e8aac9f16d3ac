package com.peldedex.zentetro.presentation.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/** Colours and type of the record sheet's note surfaces, taken from the current Material theme. */
object AppDictationNote {
    /** [accent] marks icons; [foreground] is the body text. */
    data class Colors(val accent: Color, val foreground: Color)

    /**
     * Built on every read from the current scheme, so it switches along with light and dark
     * themes.
     */
    val colors: Colors
        @Composable @ReadOnlyComposable
        get() = Colors(accent = MaterialTheme.colorScheme.primary, foreground = MaterialTheme.colorScheme.onSurface)

    /**
     * The Material typography unchanged; there are no note-specific text styles.
     */
    val typography: Typography
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.typography
}
