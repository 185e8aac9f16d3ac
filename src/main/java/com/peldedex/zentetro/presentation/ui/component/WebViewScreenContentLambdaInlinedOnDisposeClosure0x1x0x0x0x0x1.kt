/*
 * Returned from a DisposableEffect, its dispose step leaves nothing to release.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.runtime.DisposableEffectResult

class WebViewScreenContentLambdaInlinedOnDisposeClosure0x1x0x0x0x0x1(): DisposableEffectResult {
    override fun dispose() {
        // Nothing to release.
    }
}
