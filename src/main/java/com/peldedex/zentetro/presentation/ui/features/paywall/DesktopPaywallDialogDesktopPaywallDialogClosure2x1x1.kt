/*
 * Does the desktop version of the paywall effect handling. Dismiss effects log analytics and then
 * call the dismiss callback. The winback gift effect goes back to the view model as an event.
 * Error effects set the dialog state. Support effects open their URL in the system browser instead
 * of pushing a screen.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.MutableState
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import java.awt.Desktop
import java.net.URI
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class DesktopPaywallDialogDesktopPaywallDialogClosure2x1x1(
    private val coroutineScope: CoroutineScope,
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val onDismiss: () -> Unit,
    private val viewModel: PaywallViewModel,
    private val errorDialogState: MutableState<Pair<String, String>?>
) : FlowCollector<PaywallContract.Effect> {
    override suspend fun emit(effect: PaywallContract.Effect) {
        when (effect) {
            PaywallContract.Effect.DismissPaywall, PaywallContract.Effect.DismissAllPaywallSheets -> {
                analyticsHelper.logPaywallDismissed()
                onDismiss()
            }

            PaywallContract.Effect.ShowWinbackGiftScreen -> viewModel.setEvent(PaywallContract.Event.ShowWinbackGift)

            is PaywallContract.Effect.ShowErrorDialog -> errorDialogState.value = effect.title to effect.message

            is PaywallContract.Effect.OpenSupportScreen -> {
                // Any exception from building the URI or from browse is caught and thrown away, so
                // a bad link or missing browser support does not stop the collector.
                coroutineScope.runCatching { Desktop.getDesktop().browse(URI(effect.url)) }
            }

            is PaywallContract.Effect.ShowMessage, is PaywallContract.Effect.NavigateToPurchase, PaywallContract.Effect.ShowWinbackOfferScreen -> {}
        }
    }
}
