/*
 * Draws a fixed-size gradient badge with the localized sale text in large white bold type, and
 * wobbles the whole badge forever. A single Animatable holds the angle, a LaunchedEffect drives it
 * in a loop, and the modifier reads rotation.value so the badge redraws as the angle changes.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.winback_offer_sale
import org.jetbrains.compose.resources.stringResource

@Composable
fun AnimatedSaleBadge() {
    // remember keeps one Animatable across recompositions, so recomposing does not reset the
    // running wobble.
    val rotation = remember { Animatable(0f) }

    // Keyed on Unit, the loop starts once when the badge enters composition and is cancelled when
    // it leaves.
    LaunchedEffect(Unit) {
        // animateTo suspends until each step ends, so one cycle runs tilt to -15°, swing to 12°,
        // and settle at 0° (400 + 550 + 550 ms), then holds for 1000 ms: 2500 ms per cycle.
        while (true) {
            rotation.animateTo(-15f, tween(400, easing = LinearEasing))
            rotation.animateTo(12f, tween(550, easing = LinearEasing))
            rotation.animateTo(0f, tween(550, easing = LinearEasing))
            delay(1000)
        }
    }

    // rotate precedes background, so gradient and text turn together; the 6 dp bottom padding
    // shifts the centred text up by 3 dp.
    Box(
        modifier = Modifier
            .size(width = 185.dp, height = 60.dp)
            .rotate(rotation.value)
            .background(
                brush = Brush.linearGradient(
                    listOf(
                        Color(0xFFFF9900), // orange
                        Color(0xFFFD5FFF), // pink
                        Color(0xFF00C6FB)  // cyan
                    )
                ),
                shape = RoundedCornerShape(20.dp)
            )
            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(resource = Res.string.winback_offer_sale),
            style = MaterialTheme.typography.displayLarge.copy(fontSize = 50.sp),
            fontWeight = FontWeight.ExtraBold,
            color = Color.White,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 0.dp)
        )

    }
}
