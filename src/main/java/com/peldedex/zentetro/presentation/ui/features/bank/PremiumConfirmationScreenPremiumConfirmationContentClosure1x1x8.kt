/*
 * A suspending step that fades in the element tied to ctaAlpha by moving that Animatable to 1 over
 * 500 ms.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x8(
    private val ctaAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Like the other steps, it suspends until the tween ends, so a caller awaiting it sees
     * ctaAlpha at 1 afterwards unless the animation was cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ctaAlpha.animateTo(1f, tween(durationMillis = 500))
    }
}
