/*
 * A suspending step that slides the feature rows into place by animating their vertical offset
 * Animatable to 0 over 500 ms.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x7(
    private val featuresOffsetY: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Resumes only when the offset reaches 0 or the animation is cancelled, in which case a
     * CancellationException propagates to the caller.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        featuresOffsetY.animateTo(0f, tween(durationMillis = 500))
    }
}
