/*
 * Wraps the anchored drag state as a suspend lambda that callers can launch to settle the row at
 * Closed.
 */
package com.peldedex.zentetro.presentation.ui.component.swipe

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateTo
import kotlinx.coroutines.CoroutineScope

/**
 * Animate this row closed.
 */
internal class SwipeActionsRowSwipeActionsRowCloseClosure1x1x1(
    private val state: AnchoredDraggableState<SwipeValue>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the animation finishes; a newer drag or animation on this state cancels
        // it.
        state.animateTo(SwipeValue.Closed)
    }
}
