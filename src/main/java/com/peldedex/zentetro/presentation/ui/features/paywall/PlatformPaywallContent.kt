package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.Composable

// On desktop the built-in dialog is always shown; showCustomPaywall is not used here.
@Composable
fun PlatformPaywallContent(
    hardPaywallDismissTimeoutSeconds: Long,
    showCustomPaywall: Boolean,
    onDismiss: () -> Unit,
) {
    // Only the dismiss timeout and callback are passed on.
    DesktopPaywallDialog(
        hardPaywallDismissTimeoutSeconds = hardPaywallDismissTimeoutSeconds,
        onDismiss = onDismiss
    )
}
