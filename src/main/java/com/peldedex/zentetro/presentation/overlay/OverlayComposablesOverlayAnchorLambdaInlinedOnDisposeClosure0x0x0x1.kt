package com.peldedex.zentetro.presentation.overlay

import androidx.compose.runtime.DisposableEffectResult

/** Clears the anchor's bounds when the anchored element leaves composition. */
class OverlayComposablesOverlayAnchorLambdaInlinedOnDisposeClosure0x0x0x1(
    private val coordinator: OverlayCoordinator,
    private val anchor: OverlayAnchor,
) : DisposableEffectResult {

    /**
     * A null bound makes an anchored TIP ineligible until the element registers again.
     */
    override fun dispose() {
        coordinator.updateAnchor(anchor, null)
    }
}
