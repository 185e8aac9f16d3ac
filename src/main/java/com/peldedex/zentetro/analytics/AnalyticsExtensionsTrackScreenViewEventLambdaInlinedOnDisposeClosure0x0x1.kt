package com.peldedex.zentetro.analytics

import androidx.compose.runtime.DisposableEffectResult

/**
 * Returned from a DisposableEffect, dispose runs when the effect leaves composition and does
 * nothing.
 */
class AnalyticsExtensionsTrackScreenViewEventLambdaInlinedOnDisposeClosure0x0x1() : DisposableEffectResult {
    override fun dispose() {
        // Nothing to release when the screen leaves composition.
    }
}
