/*
 * Builds a filled black circle as an ImageVector whose viewport equals its size in dp, so one path
 * unit is one dp. The outline is a single path made of two arcs that meet at the top and bottom
 * points.
 */
package com.peldedex.zentetro.presentation.ui.component.state

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp

fun createSolidCircle(diameter: Dp): ImageVector {
    val width = diameter
    val height = diameter
    // For a diameter of 24.dp, the viewport is 24 by 24, the center is (12, 12) and the radius is
    // 12.
    val halfSize = diameter / 2
    val radius = halfSize.value
    return ImageVector.Builder(
        name = "SolidCircle",
        defaultWidth = width,
        defaultHeight = height,
        viewportWidth = width.value,
        viewportHeight = height.value
    ).apply {
        path(
            fill = SolidColor(Color.Black),
            pathFillType = PathFillType.NonZero
        ) {
            val centerX = halfSize.value
            val centerY = halfSize.value
            // Two half-circle arcs from top to bottom and back form the full circle
            moveTo(centerX, centerY - radius)
            // The arc runs from top to bottom, which are exactly one diameter apart, so it is a
            // half circle swept in the positive direction.
            arcTo(
                horizontalEllipseRadius = radius,
                verticalEllipseRadius = radius,
                theta = 0f,
                isMoreThanHalf = true,
                isPositiveArc = true,
                x1 = centerX,
                y1 = centerY + radius
            )
            // Sweeping in the same direction from the bottom back to the top draws the other side.
            arcTo(
                horizontalEllipseRadius = radius,
                verticalEllipseRadius = radius,
                theta = 0f,
                isMoreThanHalf = true,
                isPositiveArc = true,
                x1 = centerX,
                y1 = centerY - radius
            )
            // The path ends where it started, so this join is zero length.
            close()
        }
    }.build()
}
