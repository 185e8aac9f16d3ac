/*
 * Describes one swipe-revealed button: its text, icon, styling kind and tap handler.
 */
package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.ui.graphics.vector.ImageVector

data class SwipeAction(
    val label: String,
    val icon: ImageVector,
    val kind: SwipeActionKind,
    val onClick: () -> Unit
)
