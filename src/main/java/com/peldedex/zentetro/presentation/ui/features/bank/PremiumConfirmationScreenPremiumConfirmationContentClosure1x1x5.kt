/*
 * A suspending step that slides the main content into place by animating its vertical offset
 * Animatable to 0 over 500 ms.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal class PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x5(
    private val contentOffsetY: Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Unit {
    /**
     * A target of 0 means no offset; from a start of 40f, for example, the value falls toward 0
     * along tween's default easing, and the call resumes there.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        contentOffsetY.animateTo(0f, tween(durationMillis = 500))
    }
}
