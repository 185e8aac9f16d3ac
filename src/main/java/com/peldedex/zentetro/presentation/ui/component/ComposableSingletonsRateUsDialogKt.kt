/*
 * Holds the rate-us dialog's composable pieces as lambdas in one object, so each piece is built
 * once and reused as the same instance on every read. The two button lambdas render the rate and
 * problem labels in identical bold 16sp text. The content lambda stacks a row of five pulsing star
 * icons above the centered title. The message lambda renders the centered body text. The preview
 * lambda composes RateUsDialog with remembered no-op callbacks.
 */
package com.peldedex.zentetro.presentation.ui.component

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.rate_us_dialog_message
import zentetro.composeapp.generated.resources.rate_us_dialog_problem
import zentetro.composeapp.generated.resources.rate_us_dialog_rate_button
import zentetro.composeapp.generated.resources.rate_us_dialog_title

import org.jetbrains.compose.resources.stringResource

/**
 * Object that holds composable lambda instances for the RateUsDialog component.
 */
internal object ComposableSingletonsRateUsDialogKt {
    /**
     * Lambda for the rate button content.
     *
     * This provides consistent styling for the primary action button.
     */
    internal val rateButtonLambda: @Composable (RowScope.() -> Unit) =
        {
            Text(
                stringResource(Res.string.rate_us_dialog_rate_button),
                fontWeight = FontWeight.Medium,
                style =
                    MaterialTheme.typography.titleLarge.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    ),
            )
        }

    /**
     * Lambda for the problem button content.
     *
     * This provides consistent styling for the secondary action button.
     */
    internal val problemButtonLambda: @Composable (RowScope.() -> Unit) =
        {
            Text(
                stringResource(Res.string.rate_us_dialog_problem),
                fontWeight = FontWeight.Medium,
                style =
                    MaterialTheme.typography.titleLarge.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    ),
            )
        }

    /**
     * Lambda for the dialog content with animated star rating.
     *
     * This provides the main visual content including the animated stars and the title.
     */
    internal val contentLambda: @Composable (() -> Unit) =
        {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The row is 36dp × 1.7 = 61.2dp tall, and 12dp of vertical padding on each side
                // leaves 37.2dp, just enough for a 36dp star. The extra growth from scaling is
                // drawn rather than laid out, so it spills past these bounds.
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(36.dp.times(1.7f))
                            .padding(vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Animated stars from left to right
                    repeat(5) { index ->
                        val infiniteTransition =
                            rememberInfiniteTransition(label = "star-$index")

                        // Stars grow towards the middle one
                        val scaleTarget =
                            when (index) {
                                // The outer pair of stars (index 0 and 4) grows least, by 10%.
                                0, 4 -> 1.1
                                // The second and fourth stars grow by 30%, so the sizes rise
                                // toward the center.
                                1, 3 -> 1.3
                                // The center star peaks at 1.5, which draws it at 36dp × 1.5 =
                                // 54dp, wider than its 36dp layout slot.
                                2 -> 1.5
                                else -> 1.1
                            }

                        // The scale runs from 1 to this star's target over 1500ms, then reverses,
                        // so one full pulse takes 3000ms. No star has a start delay, so all five
                        // begin together and peak at the same moment, each at its own size.
                        val scale by infiniteTransition.animateFloat(
                            initialValue = 1f,
                            targetValue = scaleTarget.toFloat(),
                            animationSpec =
                                infiniteRepeatable(
                                    animation = tween(durationMillis = 1500, easing = FastOutSlowInEasing),
                                    repeatMode = RepeatMode.Reverse,
                                ),
                            label = "scale",
                        )

                        // The elevation shares the 1500ms reversing timing with the scale, so the
                        // shadow deepens from 4dp to 8dp in step with the growth. It is animated
                        // as a plain Float and turned back into Dp where the shadow uses it.
                        val elevation by infiniteTransition.animateFloat(
                            initialValue = 4.dp.value,
                            targetValue = 8.dp.value,
                            animationSpec =
                                infiniteRepeatable(
                                    animation = tween(durationMillis = 1500, easing = FastOutSlowInEasing),
                                    repeatMode = RepeatMode.Reverse,
                                ),
                            label = "elevation",
                        )

                        // The shadow comes after graphicsLayer in the modifier chain, so it is
                        // drawn inside the scaled layer and grows with the star. The rectangle
                        // shape makes the glow a box around the 36dp bounds, not a star outline.
                        // The ambient and spot colors share one base color at alpha 0.3 and 0.5.
                        PlatformIcon(
                            icon = AppIcons.StarRounded,
                            contentDescription = null,
                            modifier =
                                Modifier
                                    .size(36.dp)
                                    .graphicsLayer {
                                        // Because scale is read inside the graphicsLayer block,
                                        // each frame's value is applied when the layer draws, and
                                        // scaling leaves the 36dp layout size unchanged.
                                        scaleX = scale
                                        // Scaling both axes by the same value keeps the star's
                                        // proportions while it grows.
                                        scaleY = scale
                                        // Without this, the enlarged star and its shadow would be
                                        // cut off at the original 36dp bounds.
                                        clip = false
                                    }.let { baseModifier ->
                                        // Apply shadow effect always, but with dynamic elevation
                                        baseModifier.shadow(
                                            elevation = elevation.dp,
                                            shape = androidx.compose.ui.graphics.RectangleShape,
                                            clip = false,
                                            ambientColor =
                                                Color(0xFFFFD700)
                                                    .copy(alpha = 0.3f),
                                            spotColor =
                                                Color(0xFFFFD700)
                                                    .copy(alpha = 0.5f),
                                        )
                                    },
                            tint = Color(0xFFFFBF00),
                        )
                    }
                }

                // This leaves 16dp between the bottom of the star row and the title.
                Spacer(modifier = Modifier.height(16.dp))

                // The Column's horizontal alignment centers the title block, and textAlign centers
                // the lines within it when the title wraps.
                Text(
                    text = stringResource(Res.string.rate_us_dialog_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }
        }

    /**
     * Lambda for the dialog message content.
     *
     * This provides consistent styling for the descriptive text.
     */
    internal val messageLambda: @Composable (() -> Unit) =
        {
            Text(
                text = stringResource(Res.string.rate_us_dialog_message),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

    /**
     * Lambda for preview content.
     *
     * This provides a preview composition for the dialog.
     */
    internal val previewLambda: @Composable (() -> Unit) =
        {
            val onRateNow = remember { {} }
            val onProblem = remember { {} }
            val onDismiss = remember { {} }

            RateUsDialog(
                onRatePlayStore = onRateNow,
                onGotProblem = onProblem,
                onDismiss = onDismiss,
            )
        }
}
