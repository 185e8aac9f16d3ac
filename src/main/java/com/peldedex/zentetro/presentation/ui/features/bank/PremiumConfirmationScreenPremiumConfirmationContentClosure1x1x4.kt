/*
 * A suspending step that fades the main content in by moving its alpha Animatable to 1 over 500 ms
 * with tween's default easing.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x4(
    private val contentAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends for the full 500 ms unless cancelled, so a caller that awaits it before starting
     * the next step runs the steps in sequence.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        contentAlpha.animateTo(1f, tween(durationMillis = 500))
    }
}
