package com.peldedex.zentetro.presentation.ui.features.bank

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import com.peldedex.zentetro.analytics.TrackScreenViewEvent
import com.peldedex.zentetro.navigation.LocalAppNavigator

class PremiumConfirmationScreen : Screen {
  @Composable
  override fun Content() {
    // Throws if no navigator is provided above this screen.
    val navigator = LocalAppNavigator.currentOrThrow
    // Close pops only this screen, returning to the one below it.
    PremiumConfirmationContent(onClose = { navigator.pop() })
    TrackScreenViewEvent(
        screenName = "PremiumConfirmationScreen")
  }
}
