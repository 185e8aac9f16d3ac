/*
 * Draws a vertical scrollbar over whatever this Modifier wraps, driven by a ScrollState. Scroll
 * activity sets an animated alpha, and the drawWithContent block paints the content, then an
 * optional full-height track and a thumb sized and placed from the state's value and maxValue.
 */
package com.peldedex.zentetro.presentation.utils

import androidx.compose.foundation.ScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Modifier.verticalColumnScrollbar(
    scrollState: ScrollState,
    width: Dp = 4.dp,
    showScrollBarTrack: Boolean = false,
    showScrollBarWhenNotScrolling: Boolean = false,
    scrollBarTrackColor: Color = MaterialTheme.colorScheme.surface,
    scrollBarColor: Color = MaterialTheme.colorScheme.primary,
    scrollBarCornerRadius: Float = 4f,
    endPadding: Float = 12f,
    animationDurationMillis: Int = 500
): Modifier {
    val shouldShowScrollbar = scrollState.isScrollInProgress || showScrollBarWhenNotScrolling
    // Fades toward 1 while scrolling, or stays at 1 when showScrollBarWhenNotScrolling is set, and
    // fades toward 0 otherwise over animationDurationMillis.
    val scrollbarAlpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (shouldShowScrollbar) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(animationDurationMillis),
        label = "scrollbar_alpha",
    )

    val dynamicModifier = this.drawWithContent {
        // Content is drawn first so the track and thumb paint on top of it.
        drawContent()

        val viewportHeight = this.size.height
        val maxScrollOffset = scrollState.maxValue.toFloat()

        // A maxValue of zero means the content fits the viewport, so there is nothing to indicate.
        if (maxScrollOffset <= 0f) {
            return@drawWithContent
        }

        // Skips drawing once the fade-out has finished.
        if (scrollbarAlpha <= 0f) {
            return@drawWithContent
        }
        val totalContentHeight = maxScrollOffset + viewportHeight
        val currentScrollOffset = scrollState.value.toFloat()
        // The thumb's share of the viewport equals the viewport's share of the content. For
        // example, with a viewport of 400 and maxValue 600, the total is 1000 and the thumb is 160
        // tall. At value 300 it starts at 120, and at 600 it spans 240 to 400, ending at the
        // bottom edge.
        val calculatedScrollBarHeight: Float = (viewportHeight / totalContentHeight) * viewportHeight
        // Calculate the scrollbar's starting vertical position.
        val scrollBarStartOffset: Float = (currentScrollOffset / totalContentHeight) * viewportHeight
        // --- Draw Scrollbar Track (Background) ---
        if (showScrollBarTrack)
            drawRoundRect(
                color = scrollBarTrackColor.copy(alpha = scrollbarAlpha),
                topLeft = Offset(x = this.size.width - endPadding, y = 0f),
                size = Size(width = width.toPx(), height = viewportHeight),
                cornerRadius = androidx.compose.ui.geometry.CornerRadius(scrollBarCornerRadius)
            )

        // --- Draw Scrollbar (Thumb) ---
        drawRoundRect(
            color = scrollBarColor.copy(alpha = scrollbarAlpha),
            topLeft = Offset(x = this.size.width - endPadding, y = scrollBarStartOffset),
            size = Size(width = width.toPx(), height = calculatedScrollBarHeight),
            cornerRadius = androidx.compose.ui.geometry.CornerRadius(scrollBarCornerRadius)
        )
    }

    return dynamicModifier
}
