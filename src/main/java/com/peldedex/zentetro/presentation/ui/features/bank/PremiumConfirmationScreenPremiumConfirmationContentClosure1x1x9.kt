/*
 * Slides ctaOffsetY from its current value to 0f over 500 milliseconds, as a suspend
 * (CoroutineScope) -> Unit function object.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x9(
    private val ctaOffsetY: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the value reaches 0f or the animation is cancelled.
        ctaOffsetY.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = 500)
        )
    }
}
