package com.peldedex.zentetro.presentation.ui.features.home.component.timeline

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

// Records where the pointer first went down, observed in the initial pass before children consume it.
internal class CompactNoteRowCompactNoteRowClosure2x1x1(
    private val lastDown: MutableState<Offset>
) : suspend (AwaitPointerEventScope) -> Unit by recordFirstDown(lastDown)

// The body has AwaitPointerEventScope as receiver, since its suspend functions may only be called on it.
private fun recordFirstDown(lastDown: MutableState<Offset>): suspend AwaitPointerEventScope.() -> Unit = {
    // Unconsumed events are not required, so a down already consumed by a child still records
    // its position instead of suspending until an unconsumed press.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // Only the first down is stored, and later moves do not update it.
    lastDown.value = down.position
}
