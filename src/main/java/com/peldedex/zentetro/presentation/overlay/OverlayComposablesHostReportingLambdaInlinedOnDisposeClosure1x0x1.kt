/*
 * On disposal, detaches the lifecycle observer first, so no later lifecycle event can report
 * resumed again, then tells the bridge the host is no longer resumed.
 */
package com.peldedex.zentetro.presentation.overlay

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class OverlayComposablesHostReportingLambdaInlinedOnDisposeClosure1x0x1(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
    private val bridge: OverlayHostBridge,
) : DisposableEffectResult {

    override fun dispose() {
        lifecycle.removeObserver(observer)
        bridge.setLifecycleResumed(false)
    }
}
