/*
 * A suspending step, run as a coroutine body that receives a CoroutineScope, which drives one
 * shared crown-scale Animatable to its target value of 1.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/** Scales the crown up to full size over 600ms. */
internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x1(
    private val crownScale: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until the tween finishes; if another animateTo starts on the same Animatable, this
     * one is cancelled and ends before reaching 1.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        crownScale.animateTo(1f, tween(durationMillis = 600))
    }
}
