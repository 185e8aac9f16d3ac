package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent

/**
 * The paywall as a screen of its own, pushed from a note for premium features. It shows the
 * platform paywall (on desktop the paywall dialog), which can be closed at once; closing it
 * leaves the screen.
 */
class PaywallScreen : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        PlatformPaywallScreen(
            hardPaywallDismissTimeoutSeconds = 0L,
            onDismiss = { navigator.pop() },
        )
        TrackScreenViewEvent(screenName = "PaywallScreen")
    }
}
