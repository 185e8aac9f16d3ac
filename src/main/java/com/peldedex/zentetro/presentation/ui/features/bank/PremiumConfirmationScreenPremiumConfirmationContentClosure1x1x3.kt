/*
 * A suspending step for the check badge, run as a coroutine body that receives a CoroutineScope
 * and drives one shared Animatable.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** Check badge scales in over 400ms. */
internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x3(
    private val checkScale: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * The 400 ms tween starts from the Animatable's current value, so a badge already at 1 shows
     * no visible change, yet the call still suspends until the tween ends.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        checkScale.animateTo(1f, tween(durationMillis = 400))
    }
}
