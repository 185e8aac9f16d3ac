package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope

/**
 * When a drag stops, clears the drag state and expands (dragged up past the
 * threshold) or hides (dragged down past the threshold) the player.
 */
internal class MiniPlayerBarMiniPlayerBarClosure4x4x1(
    private val thresholdPx: Float,
    private val expand: () -> Unit,
    private val hide: () -> Unit,
    private val dragTotal: MutableFloatState,
    private val dragPx: MutableFloatState,
) : suspend (CoroutineScope, Float) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, dragAmount: Float) {
        // The total is read before the reset, so the decision uses the whole gesture; negative
        // totals mean an upward drag.
        val total = dragTotal.floatValue
        dragPx.floatValue = (0f)
        dragTotal.floatValue = (0f)
        when {
            // Drags within the threshold in either direction leave the dock unchanged.
            total < -thresholdPx -> expand()
            total > thresholdPx -> hide()
        }
    }
}
