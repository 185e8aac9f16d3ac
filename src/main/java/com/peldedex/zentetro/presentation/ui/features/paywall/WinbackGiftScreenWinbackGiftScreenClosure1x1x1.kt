/*
 * Plays a gift-box pop on the given scope. Scale tweens to 1.5 and rotation to 2.0 in parallel
 * over prePopMs. A third coroutine drives a decaying sine wobble on vibration for wobbleMs. Only
 * the wobble's Job is returned, so a caller that joins it does not wait for the two tweens.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.withFrameNanos
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

internal class WinbackGiftScreenWinbackGiftScreenClosure1x1x1(
    private val scale     : Animatable<Float, AnimationVector1D>,
    private val prePopMs  : Int,
    private val rotation  : Animatable<Float, AnimationVector1D>,
    private val wobbleMs  : Int,
    private val vibration : Animatable<Float, AnimationVector1D>
) : suspend (CoroutineScope) -> Job {

    override suspend fun invoke(scope: CoroutineScope): Job {
        scope.launch {
            scale.animateTo(1.5f, animationSpec = tween(prePopMs, easing = FastOutSlowInEasing))
        }

        scope.launch {
            rotation.animateTo(2.0f, animationSpec = tween(prePopMs, easing = FastOutSlowInEasing))
        }

        return scope.launch {
            // The first frame's timestamp is time zero, so elapsed time is measured in frame time
            // rather than from launch.
            val startNs = withFrameNanos { it }
            var elapsedMs = 0f
            // Damped 10 Hz sine wobble that fades out over wobbleMs
            do {
                val nowNs   = withFrameNanos { it }
                elapsedMs   = (nowNs - startNs) / 1_000_000f

                // The envelope falls from 0.8 to 0 as progress runs from 0 to 1; halfway through,
                // 0.5^1.6 × 0.8 ≈ 0.26.
                val progress  = (elapsedMs / wobbleMs).coerceIn(0f, 1f)
                val envelope  = ((1f - progress).pow(1.6f) * 0.8f)
                val frequency = 10f
                val angle   = envelope * sin(2f * PI.toFloat() * frequency * (elapsedMs / 1_000f)).toFloat()

                vibration.snapTo(angle)
            } while (elapsedMs < wobbleMs)

            vibration.snapTo(0f)
        }
    }
}
