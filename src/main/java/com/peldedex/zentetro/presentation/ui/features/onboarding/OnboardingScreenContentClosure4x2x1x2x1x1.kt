/*
 * Runs an endless heartbeat pulse on a shared Animatable scale, first waiting 4500 ms if the
 * current step, read once at start, is WELCOME; the infinite spec means animateTo only ends
 * through cancellation.
 */
package com.peldedex.zentetro.presentation.ui.features.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Animar el pulso de latido con pausa
internal class OnboardingScreenContentClosure4x2x1x2x1x1(
    private val pulseScale: Animatable<Float, AnimationVector1D>,
    private val state: State<OnboardingContract.State>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (state.value.currentStep == OnboardingContract.OnboardingStep.WELCOME) {
            delay(4500)
        }
        pulseScale.animateTo(
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    // Each 1500 ms cycle rises from scale 1 to 1.04 at 500 ms, returns to 1 at
                    // 1000 ms, then holds at 1 for the last 500 ms as the pause between beats;
                    // Restart starts every cycle again from 0 ms.
                    durationMillis = 1500
                    1f at 0 using FastOutSlowInEasing
                    1.04f at 500 using FastOutSlowInEasing
                    1f at 1000 using FastOutSlowInEasing
                },
                repeatMode = RepeatMode.Restart
            )
        )
    }
}
