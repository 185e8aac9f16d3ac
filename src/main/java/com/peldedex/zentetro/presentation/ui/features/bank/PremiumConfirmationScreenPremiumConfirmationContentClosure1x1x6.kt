/*
 * A suspending step built around one alpha Animatable, run as a coroutine body that receives a
 * CoroutineScope.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** Fades in the feature rows. */
internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x6(
    private val featuresAlpha: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Animates alpha to 1 over 500 ms, and any animation already running on featuresAlpha is
     * cancelled when this one starts.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        featuresAlpha.animateTo(1f, tween(durationMillis = 500))
    }
}
