/*
 * Ends the screen visit by calling leave on its handle when the effect is disposed.
 */
package com.peldedex.zentetro.presentation.overlay

import androidx.compose.runtime.DisposableEffectResult

class OverlayComposablesOverlayScreenVisitLambdaInlinedOnDisposeClosure0x0x1(private val visit: VisitHandle) : DisposableEffectResult {

    override fun dispose() {
        visit.leave()
    }
}
