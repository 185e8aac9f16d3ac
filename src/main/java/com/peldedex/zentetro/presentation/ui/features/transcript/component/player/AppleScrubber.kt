/*
 * Draws a horizontal progress track for a playback position and lets the user seek by touch or
 * through the accessibility set-progress action. The shown progress comes from position over
 * duration, unless a scrub fraction is held in local state. While that fraction is set, the bar
 * shows it and the track animates from 4dp to 9dp thick. Touch handling goes to
 * AppleScrubberAppleScrubberClosure3x1x1, which gets the state holders for duration, the scrub
 * fraction and both callbacks, not their current values.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.unit.dp

private val ScrubberHeight = 44.dp

@Composable
fun AppleScrubber(
    position: Long,
    duration: Long,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
    onScrub: (Long?) -> Unit = {},
) {
    // Null means no scrub is in progress. A non-null fraction replaces the position-based progress
    // for drawing.
    val scrubFractionState = remember { mutableStateOf<Float?>(null) }
    val scrubFraction by scrubFractionState

    val isScrubbing = scrubFraction != null
    val trackHeight by animateDpAsState(
        targetValue = if (isScrubbing) 9.dp else 4.dp,
        label = "scrubberHeight",
    )
    // The pointerInput(Unit) block and the setProgress lambda are not restarted on recomposition,
    // so they read duration and the callbacks through these updated states to get the latest ones.
    val currentDurationState = rememberUpdatedState(duration)
    val currentDuration by currentDurationState
    val currentOnSeekState = rememberUpdatedState(onSeek)
    val currentOnSeek by currentOnSeekState
    val currentOnScrubState = rememberUpdatedState(onScrub)

    // For example, position 30_000 with duration 120_000 gives 0.25. A position past the duration
    // clamps to 1, and a duration of zero or less gives 0 with no division.
    val progress = when {
        scrubFraction != null -> scrubFraction!!
        duration > 0L -> (position.toFloat() / duration.toFloat()).coerceIn(0f, 1f)
        else -> 0f
    }

    val trackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.18f)
    val fillColor = MaterialTheme.colorScheme.primary

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(ScrubberHeight)
            .semantics {
                // The upper bound is forced to at least 1 so the range is never empty, and the
                // position is clamped into it. Zero steps marks the range as continuous.
                progressBarRangeInfo =
                    ProgressBarRangeInfo(
                        position.toFloat().coerceIn(0f, duration.coerceAtLeast(1L).toFloat()),
                        0f..duration.coerceAtLeast(1L).toFloat(),
                        0,
                    )
                // The action is refused while the duration is zero or less. Otherwise the target
                // is truncated and clamped, so 150_000 with duration 120_000 seeks to 120_000.
                setProgress { target ->
                    if (currentDuration <= 0L) return@setProgress false
                    currentOnSeek(
                        target.toLong().coerceIn(0L, currentDuration),
                    )
                    true
                }
            }
            .pointerInput(Unit) {
                awaitEachGesture(
                    AppleScrubberAppleScrubberClosure3x1x1(
                        currentDurationState,
                        scrubFractionState,
                        currentOnScrubState,
                        currentOnSeekState,
                    ),
                )
            }
    ) {
        // The track is centred vertically in the 44dp height, and a corner radius of half its
        // thickness rounds both ends fully.
        val ph = trackHeight.toPx()
        val pTop = (size.height - ph) / 2f
        val pRadius = CornerRadius(ph / 2f, ph / 2f)
        drawRoundRect(
            color = trackColor,
            topLeft = Offset(0f, pTop),
            size = Size(size.width, ph),
            cornerRadius = pRadius,
        )
        val fillWidth = size.width * progress
        // At zero progress the fill is skipped, so no zero-width shape is drawn.
        if (fillWidth > 0f) {
            drawRoundRect(
                color = fillColor,
                topLeft = Offset(0f, pTop),
                size = Size(fillWidth, ph),
                cornerRadius = pRadius,
            )
        }
    }
}
