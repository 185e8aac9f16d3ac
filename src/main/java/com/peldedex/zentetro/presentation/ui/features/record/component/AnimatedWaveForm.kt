/*
 * Draws a row of vertical rounded bars centred in a Canvas, each bar's height mixing a fixed
 * random per-bar value with one of 15 looping 0 to 1 animations. The bar count is however many
 * bar-plus-gap slots fit the width, up to MaxLinesCount. The bar group is centred horizontally.
 * Toggling isAnimating eases the maximum bar height between full and one sixth over one second.
 */
package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.rememberUpdatedState

import com.peldedex.zentetro.utils.lerpF
import com.peldedex.zentetro.utils.toPxf

import kotlin.random.Random
import kotlin.time.Clock

/**
 * Upper bound on drawn bars; initialMultipliers holds exactly this many entries, so the cap in
 * onDraw keeps indexing in range.
 */
const val MaxLinesCount = 100

/**
 * 动态波形
 *
 * @param modifier Modifier 对象，用于修改波形的样式
 * @param barWidth 波形条的宽度，默认为 2.dp
 * @param gapWidth 波形条之间的间距，默认为 2.dp
 * @param barColor 波形条的颜色，默认为 MaterialTheme.colorScheme.onSurface
 * @param isAnimating 是否在动画中，默认为 false
 */
@Composable
fun AnimatedWaveForm(
    modifier: Modifier = Modifier,
    barWidth: Dp = 2.dp,
    gapWidth: Dp = 2.dp,
    barColor: Color = MaterialTheme.colorScheme.onSurface,
    isAnimating: Boolean = false
) {

    val infiniteAnimation = rememberInfiniteTransition()
    // Seeded from the current clock and remembered, so the per-bar multipliers are created once
    // and persist across recompositions.
    val random = remember { Random(Clock.System.now().toEpochMilliseconds()) }
    val animations = buildList {
        // Only 15 animations exist; bars share them cyclically through index modulo 15, and the
        // random durations of 500 to 1999 ms make neighbours drift apart.
        repeat(15) {
            val durationMillis = random.nextInt(500, 2_000)
            infiniteAnimation.animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis),
                    repeatMode = RepeatMode.Reverse
                )
            ).let { add(it) }
        }
    }

    val barWidthFloat by rememberUpdatedState(barWidth.toPxf())
    val gapWidthFloat by rememberUpdatedState(gapWidth.toPxf())
    val initialMultipliers = remember {
        buildList {
            repeat(MaxLinesCount) {
                add(random.nextFloat())
            }
        }
    }

    // Divides the half-height: 1 lets bars reach half the canvas height, 6 limits them to a
    // twelfth.
    val heightDivider by animateFloatAsState(
        targetValue = if (isAnimating) 1f else 6f,
        animationSpec = tween(
            durationMillis = 1_000,
            easing = LinearEasing
        )
    )

    val onDraw: DrawScope.() -> Unit = {
        val canvasHeight = size.height
        val canvasWidth = size.width
        val canvasCenterY = canvasHeight / 2f

        // Calculate bar count
        val count = (canvasWidth / (barWidthFloat + gapWidthFloat))
            .toInt()
            .coerceAtMost(MaxLinesCount)

        val animatedVolumeWidth = count * (barWidthFloat + gapWidthFloat)
        var startOffset = 0f
        startOffset = (canvasWidth - animatedVolumeWidth) / 2f

        val barMinHeight = 0f
        val barMaxHeight = canvasHeight / 2f / heightDivider

        for (index in 0 until count) {
            val currentSize = animations[index % animations.size].value
            // The sum lies in [0, 2); values above 1 fold back down, e.g. 1.3 becomes 0.7, keeping
            // the percent within [0, 1].
            var barHeightPercent = initialMultipliers[index] + currentSize
            if (barHeightPercent > 1f) {
                val diff = barHeightPercent - 1f
                barHeightPercent = 1f - diff
            }
            val barHeight = lerpF(barMinHeight, barMaxHeight, barHeightPercent)
            // The line is vertical at x = startOffset, spans barHeight centred on the middle, and
            // round caps add half the stroke width at each end.
            drawLine(
                color = barColor,
                start = Offset(startOffset, canvasCenterY - (barHeight / 2)),
                end = Offset(startOffset, canvasCenterY + (barHeight / 2)),
                strokeWidth = barWidthFloat,
                cap = StrokeCap.Round
            )
            startOffset += (barWidthFloat + gapWidthFloat)
        }
    }

    Canvas(
        modifier = modifier,
        onDraw = onDraw
    )
}
