package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

/** Collapses the panel when the drag went past the threshold, then resets the drag distance. */
internal class ExpandedPlayerPanelExpandedPlayerPanelClosure2x1x3x1(
    private val thresholdPx: Float,
    private val collapse: () -> Unit,
    private val dragTotal: MutableFloatState
) : suspend (CoroutineScope, Float) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, velocity: Float) {
        // Only a total above the threshold collapses; equal to it does not. Velocity is not used.
        if (dragTotal.floatValue > thresholdPx) collapse()
        // Reset even without collapse so the next drag starts from zero.
        dragTotal.floatValue = 0f
    }
}
