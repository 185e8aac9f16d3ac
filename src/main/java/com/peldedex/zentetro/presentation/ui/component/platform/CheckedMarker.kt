package com.peldedex.zentetro.presentation.ui.component.platform

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/** The check mark at the end of a menu entry that is currently selected. */
@Composable
fun CheckedMarker() {
    // Decorative only, with no content description, at 18 dp in the primary colour.
    PlatformIcon(
        icon = AppIcons.Check,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.primary,
        size = 18.dp,
    )
}
