package com.peldedex.zentetro.presentation.ui.features.record.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.platform.record.waveformBarLevel
import com.peldedex.zentetro.utils.lerpF
import com.peldedex.zentetro.utils.toPxf

import kotlinx.coroutines.delay

// ─── Constants ────────────────────────────────────────────────────────────────

/** Maximum number of bars kept in the ring buffer. */
private const val MAX_BUFFER_SIZE = 60

/** Minimum visual bar height fraction so silent bars stay on screen as tick marks. */
private const val MIN_BAR_FRACTION = 0.05f

// ─── Component ────────────────────────────────────────────────────────────────

/**
 * Scrolling real-time voice waveform driven by microphone amplitude.
 *
 * How it works:
 * - A [LaunchedEffect] ticks every 50 ms and, while [isAnimating] is true, appends a
 *   smoothed bar level derived from [amplitude] into an internal ring buffer
 *   (max [MAX_BUFFER_SIZE] entries).
 * - A [Canvas] draws rounded vertical bars, symmetric around the horizontal centre,
 *   left-to-right; newest sample on the right.
 * - Each bar's height is `level * heightMultiplier * canvasHeight * 0.9`; low bars are
 *   clamped to [MIN_BAR_FRACTION].
 *
 * @param amplitude Current input amplitude.
 * @param modifier Modifier applied to the canvas.
 * @param barWidth Width of each individual bar in [Dp].
 * @param gapWidth Gap between consecutive bars in [Dp].
 * @param barColor [Color] used for the bars.
 * @param isAnimating Whether new samples are pushed and bars are shown at full height.
 */
@Composable
fun RealTimeWaveForm(
    amplitude: Float,
    modifier: Modifier = Modifier,
    barWidth: Dp = 3.dp,
    gapWidth: Dp = 2.dp,
    barColor: Color = MaterialTheme.colorScheme.onSurface,
    isAnimating: Boolean = true,
) {
    // Ring buffer of recent bar levels.
    val buffer = remember { mutableStateListOf<Float>() }

    /** Always points to the latest amplitude without restarting the push loop. */
    val currentAmplitude by rememberUpdatedState(amplitude)
    /** Always points to the latest animating flag without restarting the push loop. */
    val currentIsAnimating by rememberUpdatedState(isAnimating)

    // Animate wave height: 0 when not animating, 1 when animating.
    val heightMultiplier by animateFloatAsState(
        targetValue = if (isAnimating) 1f else 0f,
        animationSpec = tween(600, easing = LinearEasing),
    )

    // Push loop — runs once for the lifetime of the composition.
    // currentAmplitude always holds the latest value so the loop never needs to restart.
    LaunchedEffect(Unit) {
        while (true) {
            if (currentIsAnimating) {
                // The first sample smooths from 0. While paused, nothing is appended and the last
                // level is kept for when it resumes.
                val last = buffer.lastOrNull() ?: 0f
                // Slight smoothing so bars don't jump between 50 ms samples.
                val normalized = lerpF(last, waveformBarLevel(currentAmplitude), 0.6f).coerceIn(0f, 1f)
                // Appending after the smoothing keeps each new level dependent on the previous
                // one, so levels stay within 0..1.
                buffer.add(normalized)
                // Keep only the most recent MAX_BUFFER_SIZE samples.
                if (buffer.size > MAX_BUFFER_SIZE) buffer.removeAt(0)
            }
            // The delay runs even while paused, so the loop never spins without suspending.
            delay(50)
        }
    }

    // Bar and gap widths in pixels.
    val barWidthPx by rememberUpdatedState(barWidth.toPxf())
    // These widths are read inside the Canvas lambda, so a density or width change reaches the
    // next draw.
    val gapWidthPx by rememberUpdatedState(gapWidth.toPxf())

    Canvas(modifier = modifier) {
        val canvasWidth = size.width
        val canvasHeight = size.height
        val centerY = canvasHeight / 2f

        val bwPx = barWidthPx
        val gwPx = gapWidthPx
        val itemWidth = bwPx + gwPx

        // Dynamically compute how many bars fit on this Canvas width.
        val maxFit = (canvasWidth / itemWidth).toInt().coerceAtMost(MAX_BUFFER_SIZE)
        // An empty buffer draws nothing. This also covers the state before the first 50 ms tick.
        if (buffer.isEmpty()) return@Canvas

        // Show the newest samples that fit; while still filling, show all available samples.
        val startIdx = (buffer.size - maxFit).coerceAtLeast(0)
        val visibleCount = buffer.size - startIdx

        // Centre the visible block of bars horizontally.
        val totalContent = visibleCount * itemWidth
        // x starts at the centre of the first bar, because drawLine strokes are centred on x.
        // Example: a 100 px canvas with 10 bars of 3+2 px gives (100-50)/2 + 1.5 = 26.5.
        var x = (canvasWidth - totalContent) / 2f + bwPx / 2f

        for (i in startIdx until buffer.size) {
            val amp = buffer[i]
            // Scale by the animated heightMultiplier.
            val animatedAmp = amp * heightMultiplier
            // The floor applies after the multiplier, so when isAnimating is false the bars shrink
            // to tick marks instead of vanishing.
            val fraction = animatedAmp.coerceAtLeast(MIN_BAR_FRACTION)
            // The 0.9 factor leaves a 5% margin above and below the centre line at full level.
            val totalH = fraction * canvasHeight * 0.9f
            val halfH = totalH / 2f
            
            // Symmetric bar centered on centerY
            drawLine(
                color = barColor,
                start = Offset(x, centerY - halfH),
                end = Offset(x, centerY + halfH),
                strokeWidth = bwPx,
                cap = StrokeCap.Round,
            )
            // Each step is bar plus gap, so the last bar's centre lies half a bar short of the
            // right edge of the block.
            x += itemWidth
        }
    }
}
