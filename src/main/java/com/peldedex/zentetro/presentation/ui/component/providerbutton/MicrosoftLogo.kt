/*
 * Draws a two-by-two grid of equal colored squares sized from the canvas width, with a gap between
 * them.
 */
package com.peldedex.zentetro.presentation.ui.component.providerbutton

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color

/** Microsoft 4-square colored logo. */
@Composable
fun MicrosoftLogo(modifier: Modifier = Modifier) {
    val orange = Color(0xFFF35325)
    val green = Color(0xFF81BC06)
    val blue = Color(0xFF05A6F0)
    val yellow = Color(0xFFFFBA08)

    Canvas(modifier = modifier) {
        // Gap is 6% of the width, e.g. 100px gives a 6px gap and two 47px squares that span the
        // full width; height is never read.
        val gap = size.width * 0.06f
        val sq = (size.width - gap) / 2f
        drawRect(orange, Offset(0f, 0f), Size(sq, sq))
        // Right-column and bottom-row squares start one square plus the gap from the edge.
        drawRect(green, Offset(sq + gap, 0f), Size(sq, sq))
        drawRect(blue, Offset(0f, sq + gap), Size(sq, sq))
        drawRect(yellow, Offset(sq + gap, sq + gap), Size(sq, sq))
    }
}
