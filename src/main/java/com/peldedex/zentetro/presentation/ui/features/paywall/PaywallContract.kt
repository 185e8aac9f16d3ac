package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState
import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallStrings
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import com.peldedex.zentetro.presentation.ui.features.paywall.model.WinbackOfferDetails

interface PaywallContract {

    /**
     * Events sent from the paywall UI; the Winback events drive the gift and offer sheets shown
     * before the paywall closes.
     */
    sealed interface Event : UiEvent {
        // User actions
        data class SelectPlan(val productId: String) : Event
        data class ToggleFreeTrial(val enabled: Boolean) : Event
        data object OnContinueClicked : Event
        data object OnTermsClicked : Event
        data object OnPrivacyPolicyClicked : Event
        data object OnRestoreClicked : Event
        data object ShowWinbackGift : Event
        data object DismissWinback : Event

        /**
         * Sent from the winback gift screen to move on to the winback offer.
         */
        data object WinbackGiftOpenNow : Event
        data object WinbackOfferBack : Event
        data object WinbackOfferPurchase : Event
        data object WinbackOfferNoThanks : Event
        /**
         * Asks for the plan list again after loading failed, for example when plansUnavailable is
         * true.
         */
        data object RetryLoadPlans : Event
    }

    /**
     * Display model built from one ProductDetails; id must match a ProductDetails skuId so a
     * selection can be mapped back to the purchasable product.
     */
    data class PlanDisplayInfo(
        val id: String, // The underlying ProductDetails skuId
        val title: String, // e.g., "Yearly Access"
        val subtitle: String? = null, // e.g., "with a free trial for a year"
        val trailingTitle: String, // e.g., "Full Year" or "1 Week"
        val mainPlanPrice: String, // Formatted primary price
        val discountBadge: String? = null, // e.g., "SAVE 80%"

        val fullYearlyPriceBeforeDiscount: String? = null,

        // To know if this plan card should appear selected (e.g., by default)
        val isSelected: Boolean = false // Can be derived from State.selectedProductId
    )
    /**
     * Holds no loading or plan data of its own: every field has a default except strings, so a
     * State can only be built once PaywallStrings are available.
     */
    data class State(
        val isLoading: Boolean = false,
        val isRestoringPurchases: Boolean = false,
        val isPurchaseLoading: Boolean = false,
        val error: String? = null,
        val products: List<ProductDetails> = emptyList(),
        val selectedProductId: String? = null,
        val hasFreeTrailOption: Boolean = false,
        val showFreeTrialToggle: Boolean = false,
        val isFreeTrialEnabled: Boolean = false, // For the free trial toggle

        val planDisplayInfos: List<PlanDisplayInfo> = emptyList(), // Holds the prepared display models

        val termsUrl: String? = null,
        val privacyPolicyUrl: String? = null,
        val strings: PaywallStrings,
        val showWinbackGift: Boolean = false,
        val showWinbackOffer: Boolean = false,
        val isWinbackLoading: Boolean = false,
        val showWinbackOfferFlow: Boolean = false,

        val winbackOfferDetails: WinbackOfferDetails = WinbackOfferDetails(),
        val currencyDisclaimer: String? = null,

        val isLoadingPlans: Boolean = false,
        val plansUnavailable: Boolean = false
    ) : UiState

    /**
     * One-off effects for the host screen to act on once, such as navigation, dialogs or billing,
     * rather than values kept in State.
     */
    sealed interface Effect : UiEffect {
        data class OpenSupportScreen(val title: String, val url: String) : Effect
        data class ShowMessage(val message: String): Effect
        data object NavigateToPurchase : Effect // To trigger launching the billing flow
        data object DismissPaywall : Effect
        data class ShowErrorDialog(val title: String, val message: String): Effect
        data object ShowWinbackGiftScreen : Effect
        data object ShowWinbackOfferScreen : Effect
        /**
         * Differs from DismissPaywall in also closing any open winback sheets.
         */
        data object DismissAllPaywallSheets : Effect // Closes the whole paywall flow
    }
}
