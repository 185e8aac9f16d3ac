/*
 * Holds one tip on screen: its ticket, definition, the Compose Rect it anchors to, and its dot
 * index and size.
 */
package com.peldedex.zentetro.presentation.overlay

import androidx.compose.ui.geometry.Rect
import com.peldedex.zentetro.presentation.overlay.tips.TipDefinition

data class ShownTip(
    val ticket: OverlayTicket,
    val definition: TipDefinition,
    val anchorBounds: Rect,
    val dotsIndex: Int,
    val dotsSize: Int,
)
