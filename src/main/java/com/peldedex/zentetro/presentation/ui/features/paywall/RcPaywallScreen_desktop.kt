/*
 * Renders nothing and calls dismissRequest directly during composition, leaving the timeout
 * unused.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.Composable

@Composable
fun RcPaywallScreen(
    hardPaywallDismissTimeoutSeconds: Long = 5L,
    dismissRequest: () -> Unit,
) {
    dismissRequest()
}
