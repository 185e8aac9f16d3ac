/*
 * Removes the held blocker when the effect is disposed; a null handle makes disposal do nothing.
 */
package com.peldedex.zentetro.presentation.overlay

import androidx.compose.runtime.DisposableEffectResult

class OverlayComposablesBlockOverlaysLambdaInlinedOnDisposeClosure1x0x1(private val handle: BlockerHandle?) : DisposableEffectResult {

    override fun dispose() {
        handle?.remove()
    }
}
