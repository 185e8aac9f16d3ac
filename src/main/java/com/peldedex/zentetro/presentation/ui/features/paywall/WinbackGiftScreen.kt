/*
 * Shows a win-back gift offer: a gift image that wobbles on a loop, bursts into confetti and then
 * comes back, above a title, a subtitle, an open-now button and a no-thanks link. A LaunchedEffect
 * drives the loop. Each pass resets two visibility flags and three Animatable values, runs the
 * animation step, then swaps the image for confetti. The image reads the Animatables inside
 * graphicsLayer. Both actions log an analytics event before calling their callback, and
 * explodeParties supplies the confetti burst.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.peldedex.zentetro.analytics.LocalAnalyticsHelper
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.presentation.ui.features.onboarding.component.OnBoardingNavigationButtonRightArrow

import io.github.vinceglb.confettikit.compose.ConfettiKit
import io.github.vinceglb.confettikit.core.Party
import io.github.vinceglb.confettikit.core.Position
import io.github.vinceglb.confettikit.core.emitter.Emitter
import io.github.vinceglb.confettikit.core.models.Shape
import io.github.vinceglb.confettikit.core.models.Size

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources._3d_render_blue_gift
import zentetro.composeapp.generated.resources.ic_gift
import zentetro.composeapp.generated.resources.winback_gift_no_thanks
import zentetro.composeapp.generated.resources.winback_gift_open_now
import zentetro.composeapp.generated.resources.winback_gift_subtitle
import zentetro.composeapp.generated.resources.winback_gift_title

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun WinbackGiftScreen(
    onOpenNow: () -> Unit,
    onNoThanks: () -> Unit,
) {
    // Read once during composition so both click lambdas below log through the same helper.
    val analyticsHelper = LocalAnalyticsHelper.current
    TrackScreenViewEvent(screenName = "WinbackGiftScreen")

    // Starts true so the gift is visible on the first frame, before the effect's loop begins.
    var showGift by remember { mutableStateOf(true) }
    var showConfetti by remember { mutableStateOf(false) }

    // remember keeps these Animatables across recompositions; only the loop below changes their
    // values.
    val scale = remember { Animatable(1f) }
    val rotation = remember { Animatable(0f) }
    val vibration = remember { Animatable(0f) }

    // The Unit key starts this effect once when the screen enters composition. The endless loop
    // ends only when leaving composition cancels the effect at one of its suspension points.
    LaunchedEffect(Unit) {
        while (true) {
            showGift = true
            showConfetti = false
            scale.snapTo(1f)
            rotation.snapTo(-2f)
            vibration.snapTo(0f)
            val prePopMs = 1000
            val wobbleMs = 450
            // Animates scale, rotation and vibration of the gift using the given timings.
            coroutineScope(
                WinbackGiftScreenWinbackGiftScreenClosure1x1x1(scale, prePopMs, rotation, wobbleMs, vibration)
            )
            // coroutineScope returns only after all work started inside it completes, so the gift
            // is hidden only once the animation step has finished.
            showGift = false
            showConfetti = true
            // Each cycle shows confetti for 1200 ms. This is shorter than the 2200 ms particle
            // timeToLive, so removing ConfettiKit cuts the burst off before particles expire.
            delay(1200)
            showConfetti = false
            // A 200 ms gap with neither the image nor the confetti shown, before the next pass
            // resets the gift.
            delay(200)
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 28.dp, vertical = 36.dp),
        contentAlignment = Alignment.TopCenter,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The gift and the confetti share this centered Box, so the burst covers the area
            // where the gift was.
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                if (showGift) {
                    Image(
                        painter = painterResource(Res.drawable._3d_render_blue_gift),
                        contentDescription = null,
                        modifier = Modifier
                            .size(200.dp)
                            .graphicsLayer {
                                scaleX = scale.value
                                scaleY = scale.value
                                // Rotation in degrees is the base tilt plus the vibration offset.
                                // For example, -2 plus a vibration of 3 draws the gift at 1
                                // degree.
                                rotationZ = rotation.value + vibration.value
                            },
                    )
                }
                // ConfettiKit enters composition again each time this flag turns true, so the
                // burst from explodeParties starts over on every cycle.
                if (showConfetti) {
                    ConfettiKit(
                        modifier = Modifier.fillMaxSize(),
                        parties = explodeParties(),
                    )
                }
            }

            Spacer(modifier = Modifier.height(28.dp))

            Text(
                text = stringResource(Res.string.winback_gift_title),
                modifier = Modifier
                    .padding(bottom = 8.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
            )

            Text(
                text = stringResource(Res.string.winback_gift_subtitle),
                modifier = Modifier
                    .padding(horizontal = 8.dp)
                    .align(Alignment.CenterHorizontally),
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )

            Spacer(modifier = Modifier.height(42.dp))

            // The event is logged before onOpenNow runs, so it is recorded even if the callback
            // navigates away.
            OnBoardingNavigationButtonRightArrow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                text = stringResource(Res.string.winback_gift_open_now),
                icon = painterResource(Res.drawable.ic_gift),
                onClick = {
                    analyticsHelper.logWinbackGiftOpenNow()
                    onOpenNow()
                },
            )

            Text(
                text = stringResource(Res.string.winback_gift_no_thanks),
                modifier = Modifier
                    .clickable {
                        // Logged before onNoThanks, in the same order as the open-now button.
                        analyticsHelper.logWinbackGiftNoThanks()
                        onNoThanks()
                    }
                    .padding(8.dp)
                    .align(Alignment.CenterHorizontally),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = MaterialTheme.colorScheme.outline,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
        }
    }
}

/**
 * Builds one burst from the center of its container (relative 0.5, 0.5). Particles leave in every
 * direction (spread 360) at speeds from 0 up to 30, slowing by damping 0.9. The emitter runs for
 * 100 ms with at most 100 particles, and each particle fades out over its 2200 ms life. Sizes,
 * shapes and colors are picked from the given lists.
 */
fun explodeParties(): List<Party> =
    listOf(
        Party(
            speed = 0f,
            maxSpeed = 30f,
            damping = 0.9f,
            spread = 360,
            size = listOf(Size.SMALL, Size.MEDIUM, Size.LARGE),
            shapes = listOf(Shape.Square, Shape.Circle),
            timeToLive = 2200L,
            fadeOutEnabled = true,
            colors = listOf(0xFCE18A, 0xFF726D, 0xF4306D, 0xB48DEF),
            emitter = Emitter(duration = 100.milliseconds).max(100),
            position = Position.Relative(0.5, 0.5),
            delay = 0,
        ),
    )
