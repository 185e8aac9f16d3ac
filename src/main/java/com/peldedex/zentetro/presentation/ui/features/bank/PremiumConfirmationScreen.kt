/*
 * Defines the navigator screen that confirms a premium subscription and the composable that draws
 * it. Content takes the app navigator from a composition local, renders PremiumConfirmationContent
 * with a close action that pops this screen, and reports a screen view. PremiumConfirmationContent
 * keeps nine Animatables and drives them from one LaunchedEffect in four steps. It reads their
 * values inside graphicsLayer blocks, so each frame changes only layer properties. The close icon
 * and the call-to-action content come as shared lambdas from PremiumConfirmationSingletons.
 */
package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator
import com.peldedex.zentetro.presentation.ui.component.platform.AppIcons
import com.peldedex.zentetro.presentation.ui.component.platform.PlatformIcon
import kotlinx.coroutines.launch

/**
 * A Voyager Screen with no constructor state; everything it shows comes from the composable it
 * renders.
 */
class PremiumConfirmationScreen : Screen {
  @Composable
  override fun Content() {
    // currentOrThrow throws if no navigator has been provided through LocalAppNavigator above this
    // composition.
    val navigator = LocalAppNavigator.currentOrThrow
    // Both the close icon and the call-to-action pop this screen, returning to whatever sits below
    // it on the stack.
    PremiumConfirmationContent(onClose = { navigator.pop() })
    // The screen name is a string literal, so renaming the class leaves analytics reporting the
    // same name.
    TrackScreenViewEvent(
        screenName = "PremiumConfirmationScreen")
  }
}

/**
 * Shown once a subscription is active: the crown and check badge scale in first, then the content,
 * the feature rows and the call-to-action fade and slide into place. [onClose] is called by both
 * the close button and the call-to-action.
 */
@Composable
internal fun PremiumConfirmationContent(onClose: () -> Unit, modifier: Modifier = Modifier) {
    // remember keeps each Animatable across recompositions, so a recomposition mid-animation does
    // not reset it to its start value.
    val crownScale = remember { Animatable(0f) }
    val crownAlpha = remember { Animatable(0f) }
    val checkScale = remember { Animatable(0f) }
    val contentAlpha = remember { Animatable(0f) }
    // Offsets start at 40 pixels, because graphicsLayer translationY is in pixels, so each block
    // begins shifted down while its alpha is still 0.
    val contentOffsetY = remember { Animatable(40f) }
    val featuresAlpha = remember { Animatable(0f) }
    val featuresOffsetY = remember { Animatable(40f) }
    val ctaAlpha = remember { Animatable(0f) }
    val ctaOffsetY = remember { Animatable(40f) }

    // Each pair runs side by side; the steps follow one another.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this once when the content enters composition. The crown's
        // scale runs in a child coroutine while its alpha runs inline in the effect's own scope.
        val crown = launch { PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x1(crownScale)(this) }
        PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x2(crownAlpha)(this)
        // join holds the check badge back until the crown's scale job has finished; without it the
        // badge could appear while the crown is still growing.
        crown.join()
        // The check badge's scale is the only step with no paired value.
        PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x3(checkScale)(this)
        val content = launch { PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x4(contentAlpha)(this) }
        PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x5(contentOffsetY)(this)
        content.join()
        val features = launch { PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x6(featuresAlpha)(this) }
        PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x7(featuresOffsetY)(this)
        features.join()
        // This last launch is not joined because nothing follows it; the LaunchedEffect scope
        // still waits for it as a child.
        launch { PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x8(ctaAlpha)(this) }
        PremiumConfirmationScreenPremiumConfirmationContentClosure1x1x9(ctaOffsetY)(this)
    }

    // The outer Box layers the close button over the column, and both fill the whole surface.
    Box(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        // Pinned to the top-end corner outside the animated column, the close icon has no
        // graphicsLayer of its own, so it can be used from the first frame.
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd).padding(8.dp),
            content = PremiumConfirmationSingletons.lambda333949314)
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically)
        ) {
            // Crown and badge share this layer, so the crown's scale and alpha also apply to the
            // check badge inside it.
            Box(modifier = Modifier.graphicsLayer {
                scaleX = crownScale.value; scaleY = crownScale.value; alpha = crownAlpha.value
            }) {
                PlatformIcon(AppIcons.WorkspacePremium, null, size = 96.dp, tint = Color(0xFFFFC107))
                // The badge's own layer multiplies its scale with the crown's; while checkScale is
                // 0 it stays invisible even after the crown reaches full size.
                PlatformIcon(AppIcons.checkCircleRounded, null, tint = MaterialTheme.colorScheme.primary,
                    modifier = Modifier.align(Alignment.BottomEnd).graphicsLayer {
                        scaleX = checkScale.value; scaleY = checkScale.value
                    })
            }
            Box(modifier = Modifier.graphicsLayer { alpha = contentAlpha.value; translationY = contentOffsetY.value }) {}
            Box(modifier = Modifier.graphicsLayer { alpha = featuresAlpha.value; translationY = featuresOffsetY.value }) {}
            // The call-to-action closes the screen just as the close icon does; its layer fades
            // and slides it in last.
            Button(
                onClick = onClose,
                modifier = Modifier.fillMaxWidth().graphicsLayer { alpha = ctaAlpha.value; translationY = ctaOffsetY.value },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFC107)),
                content = PremiumConfirmationSingletons.lambda960709545
            )
        }
    }
}
