/*
 * Zeroes the shared drag total when a drag starts, so each drag's distance is counted from zero
 * before the matching end handler compares it with a threshold.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/** Resets the accumulated drag distance when a drag starts. */
internal class ExpandedPlayerPanelExpandedPlayerPanelClosure2x1x2x1(
    private val dragTotal: MutableFloatState
) : suspend (CoroutineScope, Offset) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, offset: Offset) {
        dragTotal.floatValue = 0f
    }
}
