package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Records whether the current gesture started within [edgePx] of the start
 * edge, observing events at [PointerEventPass.Initial], and resets the flag
 * once every pointer has been released.
 */
internal class SwipeActionsRowSwipeActionsRowClosure5x1x1(
    private val edgePx: Float,
    private val startedInEdge: MutableState<Boolean>,
) {
    /**
     * Runs in a pointer-input block; each call tracks one gesture from first press to full
     * release, so the flag never outlives the gesture it describes.
     */
    suspend operator fun AwaitPointerEventScope.invoke() {
        // requireUnconsumed = false and the Initial pass let this see the press even when a child
        // handles it first.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        startedInEdge.value = down.position.x < edgePx
        do {
            val event = awaitPointerEvent(PointerEventPass.Initial)
        } while (event.changes.any { it.pressed })
        startedInEdge.value = false
    }
}
