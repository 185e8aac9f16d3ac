/*
 * Collects the injected flag provider's observed value as Compose state and passes it, with the
 * timeout and dismiss callback, to PlatformPaywallContent as showCustomPaywall.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.peldedex.zentetro.domain.model.flags.CustomPaywallFlagProvider
import org.koin.compose.koinInject

@Composable
fun PlatformPaywallScreen(
    hardPaywallDismissTimeoutSeconds: Long,
    onDismiss: () -> Unit,
) {
    val customPaywallFlagProvider = koinInject<CustomPaywallFlagProvider>()
    // Keyed on the provider so observe() is not called again on each recomposition; until the
    // first emission, true is used.
    val shouldShowCustomPaywall by remember(customPaywallFlagProvider) {
        customPaywallFlagProvider.observe()
    }.collectAsState(initial = true)

    PlatformPaywallContent(
        hardPaywallDismissTimeoutSeconds = hardPaywallDismissTimeoutSeconds,
        showCustomPaywall = shouldShowCustomPaywall,
        onDismiss = onDismiss,
    )
}
