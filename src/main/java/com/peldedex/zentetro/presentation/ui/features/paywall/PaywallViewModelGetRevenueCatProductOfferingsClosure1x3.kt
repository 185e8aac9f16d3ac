/*
 * Turns each combined offering snapshot into paywall screen state on the view model. When billing
 * is ready and products are present, it picks a default plan and works out trial and winback data.
 * It writes these through setState and then refreshes the plan display infos from the same plans.
 * Otherwise it clears the plan fields and maps the load state to loading or unavailable flags. Any
 * exception is caught and reported as an error string, and the other fields keep their values.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.data.local.repository.BillingPeriodUnit
import com.peldedex.zentetro.data.local.repository.OfferingsLoadState
import com.peldedex.zentetro.platform.platform
import com.peldedex.zentetro.presentation.ui.features.paywall.model.WinbackOfferDetails
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.toWinbackOfferDetails

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal class PaywallViewModelGetRevenueCatProductOfferingsClosure1x3(
    private val viewModel: PaywallViewModel
) : FlowCollector<PaywallCombinedState> {
    override suspend fun emit(value: PaywallCombinedState) {
        try {
            // An empty product list still takes this branch, and then restoredYearlyId ends up
            // null.
            if (value.isReady && value.products != null) {
                Napier.d("Processing products — billing ready and products available")
                val plans = value.products
                val hasTrialOption = plans.any { it.introductoryTrialPeriodDuration != null }
                // Picks the first yearly plan and falls back to the first plan of any period; for
                // example, [monthly, yearly] selects the yearly id and [monthly] selects the
                // monthly id.
                val restoredYearlyId = plans.firstOrNull {
                    it.periodUnit == BillingPeriodUnit.YEAR
                }?.id ?: plans.firstOrNull()?.id
                // This is null when there is no base price or no winback product, and it is then
                // replaced by an empty WinbackOfferDetails in the copy below.
                val winbackDetails = value.basePriceMicros?.let { basePrice ->
                    val wb = value.winbackProduct
                    wb?.toWinbackOfferDetails(basePrice, value.isMonthlyBase)
                }
                viewModel.setState {
                    val ui = PaywallTrialUi.showsTrialToggle(platform.os, hasTrialOption)
                    copy(
                        isLoading = false,
                        error = null,
                        products = plans,
                        selectedProductId = restoredYearlyId,
                        hasFreeTrailOption = hasTrialOption,
                        showFreeTrialToggle = ui,
                        winbackOfferDetails = winbackDetails ?: WinbackOfferDetails(),
                        currencyDisclaimer = value.currencyDisclaimer,
                        isLoadingPlans = false,
                        plansUnavailable = false
                    )
                }
                // Gets the same plans and selection just written to state, with a null id passed
                // as empty.
                viewModel.updatePlanDisplayInfos(plans, restoredYearlyId ?: "")
            } else {
                // Reached when billing is not ready or index 1 held no list. The error text is set
                // only when billing is not ready, and planDisplayInfos is cleared directly here.
                Napier.w("Plans not available (ready=${value.isReady}, state=${value.offeringsState})")
                viewModel.setState {
                    copy(
                        isLoading = false,
                        products = emptyList(),
                        selectedProductId = null,
                        hasFreeTrailOption = false,
                        showFreeTrialToggle = false,
                        planDisplayInfos = emptyList(),
                        winbackOfferDetails = WinbackOfferDetails(),
                        isLoadingPlans = value.offeringsState == OfferingsLoadState.LOADING,
                        plansUnavailable = value.offeringsState == OfferingsLoadState.UNAVAILABLE,
                        error = if (value.isReady) null else "Billing not ready yet"
                    )
                }
            }
        } catch (e: Exception) {
            // Only isLoading and error change, so products and selection from an earlier emission
            // stay in place.
            Napier.e("Error processing products: ${e.message}", e)
            viewModel.setState {
                copy(
                    isLoading = false,
                    error = "Error processing products: ${e.message}"
                )
            }
        }
    }
}
