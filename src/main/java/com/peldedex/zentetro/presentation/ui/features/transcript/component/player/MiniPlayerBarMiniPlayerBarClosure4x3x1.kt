/*
 * Drag-start callback that zeroes the given drag-total state, ignoring the coroutine scope and the
 * start offset.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.component.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

/** Resets the accumulated drag distance when a drag starts. */
internal class MiniPlayerBarMiniPlayerBarClosure4x3x1(
    private val dragTotal: MutableFloatState,
) : suspend (CoroutineScope, Offset) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, offset: Offset) {
        // Without this reset, distance left over from an earlier gesture would add to the new one.
        dragTotal.floatValue = (0f)
    }
}
