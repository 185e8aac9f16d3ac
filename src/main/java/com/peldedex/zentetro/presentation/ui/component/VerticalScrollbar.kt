/*
 * Draws a scroll indicator for a LazyListState as a rounded bar at the right edge. It shows only
 * while a scroll is in progress and the list has more than one item, and it fades in and out. A
 * lazy list only measures the items on screen, so the total content height is estimated as item
 * count times the average visible item height. The bar's length follows the share of that content
 * the viewport shows, and its position follows the estimated scroll fraction.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

import com.peldedex.zentetro.utils.toPxf

@Composable
fun VerticalScrollbar(
    listState: LazyListState,
    modifier: Modifier = Modifier,
    width: Dp = 4.dp,
    color: Color = MaterialTheme.colorScheme.primary
) {
    val totalItems = listState.layoutInfo.totalItemsCount
    AnimatedVisibility(
        visible = listState.isScrollInProgress && totalItems > 1,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        BoxWithConstraints(modifier = modifier.fillMaxHeight()) {
            val viewportHeightPx = maxHeight.toPxf() // overall height passed to this BoxWithConstraints

            // Estimate average item height from visible items to compute total content height.
            val visibleItems = listState.layoutInfo.visibleItemsInfo
            // With no visible items, the viewport height is used as the item height, so the
            // content height becomes item count times viewport height.
            val avgItemHeight = if (visibleItems.isNotEmpty()) {
                visibleItems.map { it.size.toFloat() }.average().toFloat()
            } else {
                viewportHeightPx
            }

            val totalContentHeight = totalItems * avgItemHeight
            // The first visible item's start is estimated with the average height, then its pixel
            // offset is added; for index 3, average 100 and offset 40, the result is 340.
            val scrollOffset = listState.firstVisibleItemIndex * avgItemHeight + listState.firstVisibleItemScrollOffset
            val maxScroll = max(totalContentHeight - viewportHeightPx, 0f)

            // Indicator height proportional to visible viewport
            val proportionVisible = if (totalContentHeight > 0f) viewportHeightPx / totalContentHeight else 1f
            // For a viewport of 800 and 20 items of 100 px, content is 2000, the ratio is 0.4 and
            // the bar is 320 px.
            val indicatorHeightPx = viewportHeightPx * proportionVisible
            // The scroll fraction is mapped onto the track left after the bar: for a scroll of 600
            // out of 1200, the offset is 0.5 × 480 = 240. When the content fits in the viewport,
            // the bar stays at the top.
            val indicatorOffsetPx = if (maxScroll > 0f) {
                (scrollOffset / maxScroll) * (viewportHeightPx - indicatorHeightPx)
            } else 0f

            Canvas(modifier = Modifier.fillMaxSize()) {
                val canvasWidthPx = size.width
                val widthPx = width.toPx()
                // This keeps the bar flush with the canvas's right edge.
                val startX = canvasWidthPx - widthPx
                drawRoundRect(
                    color = color,
                    topLeft = Offset(x = startX, y = indicatorOffsetPx),
                    size = Size(width = widthPx, height = indicatorHeightPx),
                    cornerRadius = CornerRadius(widthPx / 2, widthPx / 2)
                )
            }
        }
    }
}
