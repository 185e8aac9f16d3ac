package com.peldedex.zentetro.presentation.ui.component.tips

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

import kotlin.math.max
import kotlin.math.min

/**
 * Pure placement math for a tooltip bubble anchored to a target.
 *
 * Strategy: prefer the area **above** the target and fall back to **below** when
 * there isn't room. The bubble is clamped horizontally inside the container and
 * the arrow is pinned to the target even when the bubble itself has been nudged.
 */
internal object TipBubblePlacement {

    fun compute(
        anchor: Rect,
        host: Rect,
        bubble: Size,
        margin: Float,
        gap: Float,
        arrowMargin: Float,
    ): TipPlacement {
        // Vertical: try above, fall back to below, then clamp into the container.
        val above = anchor.top - gap - bubble.height
        // Above is used only when the whole bubble fits under the container's top; otherwise it
        // goes below the target.
        val showAbove = above >= host.top
        val rawY = if (showAbove) above else anchor.bottom + gap
        // When the bubble is taller than the container, maxY equals host.top, so the range stays
        // valid and the bubble pins to the top.
        val maxY = max(host.top, host.bottom - bubble.height)
        val y = rawY.coerceIn(host.top, maxY)

        // Horizontal: center over the target, then clamp inside the edge margins.
        val minX = host.left + margin
        // Same guard for width: a bubble wider than the space between margins pins to the left
        // margin.
        val maxX = max(minX, host.right - margin - bubble.width)
        val centeredX = anchor.center.x - bubble.width / 2f
        val x = centeredX.coerceIn(minX, maxX)

        // The arrow tracks the target, clamped to stay visibly within the bubble.
        val arrowMin = min(arrowMargin, bubble.width / 2f)
        // Arrow x is measured from the bubble's left edge. Example: target center 300, x 200,
        // width 240, arrowMargin 16 gives 100, inside [16, 224].
        val arrowX = (anchor.center.x - x).coerceIn(arrowMin, bubble.width - arrowMin)

        // Arrow on the bottom edge means the bubble is above the target and points down.
        return TipPlacement(
            offset = Offset(x, y),
            arrowEdge = if (showAbove) ArrowEdge.BOTTOM else ArrowEdge.TOP,
            arrowX = arrowX,
        )
    }
}
