/*
 * A suspending step that fades the crown in by animating its alpha Animatable from whatever value
 * it holds to fully opaque over 600 ms.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x2(
    private val crownAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Uses tween's default easing, and the call returns only once the alpha reaches 1 or the
     * animation is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        crownAlpha.animateTo(1f, tween(durationMillis = 600))
    }
}
