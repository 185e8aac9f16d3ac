/*
 * Turns one press-and-drag on the track into scrub updates and a final seek. The class delegates
 * to the lambda built here, which waits for a press and then follows events for that pointer until
 * it lifts. Each horizontal position goes through updateScrub, which stores a width fraction in
 * scrubFraction and reports a position to the scrub callback. On release it seeks to the last
 * fraction, then clears the scrub state. Duration and callbacks are read through State on each
 * use, so the latest values apply.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange

/** One scrub gesture: drag along the track to scrub, release to seek. */
internal class AppleScrubberAppleScrubberClosure3x1x1(
    currentDuration: State<Long>,
    scrubFraction: MutableState<Float?>,
    currentOnScrub: State<(Long?) -> Unit>,
    currentOnSeek: State<(Long) -> Unit>
) : suspend (AwaitPointerEventScope) -> Unit by
    appleScrubberGesture(currentDuration, scrubFraction, currentOnScrub, currentOnSeek)

// The body has AwaitPointerEventScope as receiver, since its suspend functions may only be called on it.
private fun appleScrubberGesture(
    currentDuration: State<Long>,
    scrubFraction: MutableState<Float?>,
    currentOnScrub: State<(Long?) -> Unit>,
    currentOnSeek: State<(Long) -> Unit>
): suspend AwaitPointerEventScope.() -> Unit = {
    val down = awaitFirstDown(requireUnconsumed = false)
    if (currentDuration.value > 0L) {
        // The press is consumed only when the duration is positive; otherwise the gesture does
        // nothing.
        down.consume()
        updateScrub(this, scrubFraction, currentOnScrub, currentDuration, down.position.x)
        while (true) {
            val event = awaitPointerEvent()
            // If the tracked pointer is absent from an event, the loop ends and the seek still
            // runs.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) break
            // Events without movement skip the update, so the scrub callback fires only on real
            // moves.
            if (change.positionChange() != Offset.Zero) {
                updateScrub(this, scrubFraction, currentOnScrub, currentDuration, change.position.x)
            }
            change.consume()
        }
        // Example: fraction 0.25 with duration 200000 seeks to 50000.
        scrubFraction.value?.let { fraction ->
            currentOnSeek.value.invoke((fraction * currentDuration.value).toLong())
        }
        scrubFraction.value = null
        // Passing null tells the listener that scrubbing ended.
        currentOnScrub.value.invoke(null)
    }
}

private fun updateScrub(
    scope: AwaitPointerEventScope,
    scrubFraction: MutableState<Float?>,
    currentOnScrub: State<(Long?) -> Unit>,
    currentDuration: State<Long>,
    x: Float
) {
    // Example: x 150 on width 300 gives 0.5, and x -20 or 400 clamps to 0 or 1.
    val fraction = (x / scope.size.width).coerceIn(0f, 1f)
    scrubFraction.value = fraction
    // toLong truncates toward zero.
    currentOnScrub.value.invoke((fraction * currentDuration.value).toLong())
}
