/*
 * Holds a tip's computed offset, arrow edge and arrow x-position together.
 */
package com.peldedex.zentetro.presentation.ui.component.tips

import androidx.compose.ui.geometry.Offset

data class TipPlacement(
    val offset: Offset,
    val arrowEdge: ArrowEdge,
    val arrowX: Float,
)
