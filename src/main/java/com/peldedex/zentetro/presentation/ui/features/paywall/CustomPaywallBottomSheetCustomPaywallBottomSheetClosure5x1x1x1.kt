/*
 * Supplies the pointer-input handler for the sheet content, which takes in downward drag movement
 * and leaves upward movement unconsumed.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes downward vertical drags inside the sheet content.
internal object CustomPaywallBottomSheetCustomPaywallBottomSheetClosure5x1x1x1 : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A positive dragAmount means downward, so 12f is consumed and -8f is passed on.
        detectVerticalDragGestures { change, dragAmount ->
            if (dragAmount > 0f) change.consume()
        }
    }
}
