/*
 * Turns each paywall effect from a flow into a UI action. Error effects fill the shared error
 * dialog state. Both dismiss effects log analytics and then call the dismiss callback. The winback
 * gift effect goes back into the view model as an event. Support effects push a web view screen
 * onto the navigator.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.presentation.ui.component.WebViewScreen
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

internal class CustomPaywallBottomSheetCustomPaywallBottomSheetClosure2x1x1(
    private val navigator: Navigator,
    private val analyticsHelper: UnifiedAnalyticsHelper,
    private val onDismiss: () -> Unit,
    private val viewModel: PaywallViewModel,
    private val errorDialogState: MutableState<Pair<String?, String?>?>
) : FlowCollector<PaywallContract.Effect> {
    override suspend fun emit(effect: PaywallContract.Effect) {
        when (effect) {
            is PaywallContract.Effect.ShowErrorDialog -> errorDialogState.value = effect.title to effect.message

            // Both dismiss kinds are handled the same way, and the dismissal is logged before
            // onDismiss runs.
            PaywallContract.Effect.DismissPaywall, PaywallContract.Effect.DismissAllPaywallSheets -> {
                analyticsHelper.logPaywallDismissed()
                onDismiss()
            }

            // The effect becomes an event so that the view model, not this collector, decides what
            // the gift screen shows.
            PaywallContract.Effect.ShowWinbackGiftScreen -> viewModel.setEvent(PaywallContract.Event.ShowWinbackGift)

            is PaywallContract.Effect.OpenSupportScreen -> navigator.push(
                WebViewScreen(
                    title = effect.title,
                    url = effect.url
                )
            )

            is PaywallContract.Effect.ShowMessage, is PaywallContract.Effect.NavigateToPurchase, PaywallContract.Effect.ShowWinbackOfferScreen -> {}
        }
    }
}
