/*
 * Draws a vector icon at a set size and colors it with a diagonal gradient instead of its own
 * tint. The icon is drawn into an offscreen layer, then a gradient rectangle is blended over it so
 * only the icon's visible pixels pick up the colors.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.presentation.ui.component.platform.Icon
import com.peldedex.zentetro.presentation.ui.theme.parrotAIGradientColors

@Composable
fun ZenteTroGradientIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    iconSize: Dp = 24.dp
) {
    // Infinite coordinates resolve to the drawn area's width or height, so the gradient runs from
    // the bottom-left corner to the top-right corner at any size.
    val gradientBrush = Brush.linearGradient(
        colors = parrotAIGradientColors,
        start = Offset(0f, Float.POSITIVE_INFINITY),
        end = Offset(Float.POSITIVE_INFINITY, 0f)
    )

    Icon(
        imageVector = imageVector,
        contentDescription = contentDescription,
        modifier = modifier
            .size(iconSize)
            // Offscreen layer so the SrcAtop gradient only tints the icon's own pixels
            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
            .drawWithCache {
                onDrawWithContent {
                    drawContent()
                    // SrcAtop keeps the icon's alpha, so transparent areas stay clear; this must
                    // follow drawContent, or there is nothing to tint.
                    drawRect(brush = gradientBrush, blendMode = BlendMode.SrcAtop)
                }
            }
    )
}
