/*
 * Drives the paywall screen: it turns user events into state changes and one-shot effects, and
 * runs the main purchase, the winback purchase and restore through the billing repository. On
 * creation, init launches four coroutines that fill state from remote config, the billing product
 * flows, usage counters with plan limits, and the support links; nothing here orders them against
 * each other. Plan selection and the free-trial toggle share products, selectedProductId and
 * hasFreeTrailOption, and both rebuild the plan cards through updatePlanDisplayInfos. Each
 * purchase callback clears the loading flags first, then checks isSubscribed before it reports
 * success and dismisses the paywall.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.AppsflyerAnalyticsHelper
import com.peldedex.zentetro.analytics.logPaywallPurchaseError
import com.peldedex.zentetro.analytics.logPaywallPurchaseInitiated
import com.peldedex.zentetro.analytics.logPaywallPurchaseSuccess
import com.peldedex.zentetro.analytics.logPaywallRestoreError
import com.peldedex.zentetro.analytics.logPaywallRestoreSuccess
import com.peldedex.zentetro.analytics.logWinbackOfferPurchaseError
import com.peldedex.zentetro.analytics.logWinbackOfferPurchaseSuccess
import com.peldedex.zentetro.data.local.repository.BillingError
import com.peldedex.zentetro.data.local.repository.BillingPeriodUnit
import com.peldedex.zentetro.data.local.repository.IBillingRepository
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.domain.model.RemoteConfigKey
import com.peldedex.zentetro.domain.model.usage.UsageCounterType
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.PaywallFeatureSelector
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.PaywallTierInfo
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.zeroPriceLabel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.capital_free_trial
import zentetro.composeapp.generated.resources.continue_string
import zentetro.composeapp.generated.resources.enable_free_trial
import zentetro.composeapp.generated.resources.error_purchase_cancelled_message
import zentetro.composeapp.generated.resources.error_purchase_cancelled_title
import zentetro.composeapp.generated.resources.error_purchase_invalid_message
import zentetro.composeapp.generated.resources.error_purchase_invalid_title
import zentetro.composeapp.generated.resources.error_purchase_network_message
import zentetro.composeapp.generated.resources.error_purchase_network_title
import zentetro.composeapp.generated.resources.error_purchase_not_allowed_message
import zentetro.composeapp.generated.resources.error_purchase_not_allowed_title
import zentetro.composeapp.generated.resources.error_purchase_store_problem_message
import zentetro.composeapp.generated.resources.error_purchase_store_problem_title
import zentetro.composeapp.generated.resources.error_purchase_unknown_message
import zentetro.composeapp.generated.resources.error_purchase_unknown_title
import zentetro.composeapp.generated.resources.free_trial_duration
import zentetro.composeapp.generated.resources.free_trial_enabled
import zentetro.composeapp.generated.resources.just_per_year
import zentetro.composeapp.generated.resources.monthly_access
import zentetro.composeapp.generated.resources.price_per_month
import zentetro.composeapp.generated.resources.price_per_week
import zentetro.composeapp.generated.resources.purchase_success_message
import zentetro.composeapp.generated.resources.save_percent
import zentetro.composeapp.generated.resources.then_per_month
import zentetro.composeapp.generated.resources.then_per_week
import zentetro.composeapp.generated.resources.try_for_free
import zentetro.composeapp.generated.resources.weekly_access
import zentetro.composeapp.generated.resources.yearly_access

/**
 * planLimitsRepository is internal rather than private, so other code in the module can reach it;
 * every other dependency is private to the view model.
 */
class PaywallViewModel(
    private val billingRepository: IBillingRepository,
    private val getAppRemoteConfigUseCase: GetAppRemoteConfigUseCase,
    private val analyticsHelper: AnalyticsHelper,
    private val appsflyerAnalyticsHelper: AppsflyerAnalyticsHelper,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val usageRepository: UsageRepository,
    internal val planLimitsRepository: PlanLimitsRepository
) : BaseViewModel<PaywallContract.Event, PaywallContract.State, PaywallContract.Effect>() {

    /**
     * Each of these calls only launches a coroutine and returns at once, so this order sets launch
     * order only. The offerings and user-preference loaders collect flows and keep running for as
     * long as screenModelScope stays active.
     */
    init {
        getAppRemoteConfig()
        getRevenueCatProductOfferings()
        getUserAppPreferences()
        fetchPaywallLinks()
    }

    /**
     * runBlocking makes the localized strings available synchronously, so the first state already
     * holds them; it blocks the calling thread until
     * PaywallViewModelCreateInitialStatePaywallStringsClosure finishes.
     */
    override fun createInitialState(): PaywallContract.State {
        return PaywallContract.State(
            strings = runBlocking { PaywallViewModelCreateInitialStatePaywallStringsClosure()(this) }
        )
    }

    /**
     * Purchase, restore, links and plan events go to handlers; the winback events only flip
     * showWinbackGift and showWinbackOffer and emit navigation effects, and RetryLoadPlans hands
     * off to reloadOfferings, whose new results reach state through the offerings collection.
     */
    override fun handleEvent(event: PaywallContract.Event) {
        when (event) {
            is PaywallContract.Event.OnContinueClicked -> handleOnMainPurchaseContinueClicked()
            is PaywallContract.Event.OnPrivacyPolicyClicked -> handleOnPrivacyPolicyClicked()
            is PaywallContract.Event.OnRestoreClicked -> handleOnRestoreClicked()
            is PaywallContract.Event.OnTermsClicked -> handleOnTermsClicked()
            is PaywallContract.Event.ToggleFreeTrial -> handleToggleFreeTrial(event)
            is PaywallContract.Event.SelectPlan -> handleSelectPlan(event)

            is PaywallContract.Event.ShowWinbackGift -> setState {
                // The gift is flagged visible and the offer hidden, so at most one of the two
                // winback flags is true after any winback event.
                copy(showWinbackGift = true, showWinbackOffer = false)
            }

            is PaywallContract.Event.DismissWinback -> {
                // Both flags are cleared before the dismiss effect, so state already matches when
                // the UI closes its sheets.
                setState { copy(showWinbackGift = false, showWinbackOffer = false) }
                setEffect { PaywallContract.Effect.DismissAllPaywallSheets }
            }

            is PaywallContract.Event.WinbackGiftOpenNow -> {
                // The gift flag is swapped for the offer flag, and the effect tells the UI to move
                // on to the offer screen.
                setState { copy(showWinbackGift = false, showWinbackOffer = true) }
                setEffect { PaywallContract.Effect.ShowWinbackOfferScreen }
            }

            is PaywallContract.Event.WinbackOfferPurchase -> handleWinbackOfferPurchaseClicked()

            is PaywallContract.Event.WinbackOfferBack -> {
                // Back behaves exactly like DismissWinback: both flags are cleared and every
                // paywall sheet is dismissed.
                setState { copy(showWinbackGift = false, showWinbackOffer = false) }
                setEffect { PaywallContract.Effect.DismissAllPaywallSheets }
            }

            is PaywallContract.Event.WinbackOfferNoThanks -> {
                // No thanks is handled identically to Back, with no analytics event of its own.
                setState { copy(showWinbackGift = false, showWinbackOffer = false) }
                setEffect { PaywallContract.Effect.DismissAllPaywallSheets }
            }

            is PaywallContract.Event.RetryLoadPlans -> billingRepository.reloadOfferings()
        }
    }

    /**
     * The selection and the plan cards change first; the trial flag and the button texts follow
     * only when the id matches a loaded product.
     */
    private fun handleSelectPlan(event: PaywallContract.Event.SelectPlan) {
        // Update selected product
        setState {
            copy(selectedProductId = event.productId)
        }

        // Update plan display infos to reflect new selection
        updatePlanDisplayInfos(currentState.products, event.productId)

        // Update free trial state and texts based on the selected plan
        val selectedProduct = currentState.products.firstOrNull { it.id == event.productId }
        // If the id is not among products, only selectedProductId and the cards change;
        // hasFreeTrailOption and both texts keep their previous values.
        if (selectedProduct != null) {
            // Update hasFreeTrailOption state based on selected plan
            val hasFreeTrial = (selectedProduct.periodUnit == BillingPeriodUnit.WEEK ||
                    selectedProduct.periodUnit == BillingPeriodUnit.MONTH) &&
                    currentState.hasFreeTrailOption

            // Update footer and continue button texts based on new selection
            setState {
                // hasFreeTrial needs a weekly or monthly plan and the flag already on. Example:
                // flag true, pick YEAR gives false and the button reads continue; picking WEEK
                // afterwards still gives false, because the flag is now false, and only
                // ToggleFreeTrial can turn it back on.
                copy(
                    hasFreeTrailOption = hasFreeTrial,
                    strings = currentState.strings.copy(
                        freeTrialSwitchText = if (hasFreeTrial) {
                            getStringOutsideComposable(Res.string.free_trial_enabled)
                        } else {
                            getStringOutsideComposable(Res.string.enable_free_trial)
                        },
                        purchaseButtonText = if (hasFreeTrial) {
                            // The try-for-free label gets the selected product's price passed
                            // through zeroPriceLabel.
                            getStringOutsideComposable(Res.string.try_for_free, selectedProduct.price.let(::zeroPriceLabel))
                        } else {
                            getStringOutsideComposable(Res.string.continue_string)
                        }
                    )
                )
            }
        }
    }

    /**
     * The price for the label comes from the first product in the list, not from the selected one,
     * and is "$0" when no products are loaded.
     */
    private fun handleToggleFreeTrial(event: PaywallContract.Event.ToggleFreeTrial) {
        val price = currentState.products.firstOrNull()?.price ?: "$0"
        val priceZero = price.let(::zeroPriceLabel)

        // Update free trial state and strings
        setState {
            // The flag and texts are written before any plan is picked, so the later
            // updatePlanDisplayInfos call reads the new hasFreeTrailOption from currentState.
            copy(
                hasFreeTrailOption = event.enabled,
                strings = currentState.strings.copy(
                    freeTrialSwitchText = if (event.enabled) {
                        getStringOutsideComposable(Res.string.free_trial_enabled)
                    } else {
                        getStringOutsideComposable(Res.string.enable_free_trial)
                    },
                    purchaseButtonText = if (event.enabled) {
                        getStringOutsideComposable(Res.string.try_for_free, priceZero)
                    } else {
                        getStringOutsideComposable(Res.string.continue_string)
                    }
                )
            )
        }

        // Auto-select the appropriate plan based on toggle state
        val planToSelect = currentState.products.firstOrNull { product ->
            val targetUnit = if (event.enabled) {
                // When toggle ON: prefer weekly, fallback to monthly if weekly not available
                if (currentState.products.any { it.periodUnit == BillingPeriodUnit.WEEK }) {
                    BillingPeriodUnit.WEEK
                } else {
                    BillingPeriodUnit.MONTH
                }
            } else {
                BillingPeriodUnit.YEAR
            }
            // targetUnit is recomputed for each product the search visits, but it depends only on
            // the event and the list, so it yields the same unit every time. Example: with WEEK,
            // MONTH and YEAR, ON picks the first weekly plan; with only MONTH and YEAR, ON picks
            // monthly; OFF always targets YEAR.
            product.periodUnit == targetUnit
        }

        // Select the plan if found
        if (planToSelect != null) {
            // When no product has the target unit, the selection stays as it was and the cards are
            // not rebuilt, so their subtitles and trailing titles still reflect the previous flag.
            setState {
                copy(selectedProductId = planToSelect.id)
            }
            // The cards are rebuilt after the state write, so isSelected follows the newly chosen
            // plan.
            updatePlanDisplayInfos(currentState.products, planToSelect.id)
        }
    }

    /**
     * Starts the main purchase for the selected plan or, with nothing selected, shows a prompt
     * instead.
     */
    private fun handleOnMainPurchaseContinueClicked() {
        // A null selectedProductId, or an id that is not in products, both give null here and lead
        // to the prompt at the end.
        val selectedProduct = currentState.products.firstOrNull { it.id == currentState.selectedProductId }

        if (selectedProduct != null) {
            // isLoading and isPurchaseLoading are set together here and cleared together at the
            // start of both callbacks.
            setState { 
                copy(
                    isLoading = true,
                    isPurchaseLoading = true
                ) 
            }
            // Only the selected product's period unit is handed to the repository; the product id
            // is not part of the call.
            billingRepository.purchaseProduct(
                periodUnit = selectedProduct.periodUnit,
                onSuccess = {
                    setState {
                        // Loading ends before the subscription check, so the UI stops its spinner
                        // whichever branch follows.
                        copy(
                            isLoading = false,
                            isPurchaseLoading = false
                        )
                    }

                    // Check that the subscription became active
                    if (billingRepository.isSubscribed.value) {
                        // The product, id and selected card are re-read from currentState when the
                        // callback runs, with fallbacks of an empty id, "unknown" plan type, 0.0
                        // revenue and "USD".
                        val product = currentState.products.firstOrNull { it.id == currentState.selectedProductId }
                        val selectedProductId = currentState.selectedProductId ?: ""
                        val selectedPlan = currentState.planDisplayInfos.firstOrNull { it.isSelected }?.id ?: "unknown"
                        val value = product?.mainPrice ?: 0.0
                        val currency = product?.currencyCode ?: "USD"

                        // Success on this path is logged only through the AppsFlyer helper;
                        // analyticsHelper is not called here.
                        appsflyerAnalyticsHelper.logPaywallPurchaseSuccess(
                            planId = selectedProductId,
                            planType = selectedPlan,
                            revenue = value,
                            currency = currency
                        )

                        // The success message is emitted before the dismiss effect, so it is
                        // queued first.
                        setEffect {
                            PaywallContract.Effect.ShowMessage(
                                getStringOutsideComposable(Res.string.purchase_success_message)
                            )
                        }
                        setEffect { PaywallContract.Effect.DismissPaywall }
                    } else {
                        // A success callback while isSubscribed is still false is logged as an
                        // "UNKNOWN" purchase error and shown with the generic unknown-error
                        // dialog.
                        analyticsHelper.logPaywallPurchaseError("UNKNOWN", "Purchase successful but subscription not activated")
                        setEffect {
                            PaywallContract.Effect.ShowErrorDialog(
                                title = getStringOutsideComposable(Res.string.error_purchase_unknown_title),
                                message = getStringOutsideComposable(Res.string.error_purchase_unknown_message)
                            )
                        }
                    }
                },
                onError = { error, isUserCancelled ->
                    setState {
                        // Loading flags are cleared on every error, whether or not the user
                        // cancelled.
                        copy(
                            isLoading = false,
                            isPurchaseLoading = false 
                        )
                    }

                    if (isUserCancelled) {
                        // User cancelled - show winback offer if eligible
                        if (currentState.showWinbackOfferFlow &&
                            billingRepository.winbackAnnualProduct.value != null) {
                            // The gift screen appears only when remote config enabled the winback
                            // flow and a winback product is loaded; otherwise cancelling shows
                            // nothing and logs nothing.
                            setEffect { PaywallContract.Effect.ShowWinbackGiftScreen }
                        }
                        // User cancelled - no error dialog needed
                    } else {
                        // Genuine error - analytics and show dialog
                        analyticsHelper.logPaywallPurchaseError(error.code, error.message ?: "")

                        // Map BillingError to specific titles and messages
                        val (title, message) = getErrorTitleAndMessage(error)
                        // Genuine errors are logged with the error code before the mapped dialog
                        // is shown.
                        setEffect {
                            PaywallContract.Effect.ShowErrorDialog(
                                title = title,
                                message = message
                            )
                        }
                    }
                }
            )
        } else {
            // This prompt is a fixed English string, not a localized resource.
            setEffect { PaywallContract.Effect.ShowMessage("Please select a plan to continue") }
        }
    }

    /**
     * Buys the annual winback product through the repository's dedicated winback call.
     */
    private fun handleWinbackOfferPurchaseClicked() {
        // Purchase the winback annual offer
        val winbackProduct = billingRepository.winbackAnnualProduct.value

        // The product is read once before the purchase starts, and the success path reuses this
        // captured value for revenue and currency.
        if (winbackProduct != null) {
            // Track purchase initiated
            appsflyerAnalyticsHelper.logPaywallPurchaseInitiated(
                planId = winbackProduct.id,
                price = winbackProduct.mainPrice,
                currency = winbackProduct.currencyCode
            )

            // The winback flow sets and clears the same two loading flags as the main purchase.
            setState { copy(isLoading = true, isPurchaseLoading = true) }
            // No product or period is passed; the repository's own purchaseWinbackProduct decides
            // what gets bought.
            billingRepository.purchaseWinbackProduct(
                onSuccess = {
                    setState { copy(isLoading = false, isPurchaseLoading = false) }

                    // Check that the subscription became active
                    if (billingRepository.isSubscribed.value) {
                        // On success both helpers log: analyticsHelper with its winback event and
                        // AppsFlyer with revenue and currency taken from the winback product.
                        analyticsHelper.logWinbackOfferPurchaseSuccess()
                        // planId and planType come from the main plan selection in state, with the
                        // same "" and "unknown" fallbacks as the main purchase.
                        val selectedProductId = currentState.selectedProductId ?: ""
                        val selectedPlan = currentState.planDisplayInfos.firstOrNull { it.isSelected }?.id ?: "unknown"
                        appsflyerAnalyticsHelper.logPaywallPurchaseSuccess(
                            planId = selectedProductId,
                            planType = selectedPlan,
                            revenue = winbackProduct.mainPrice,
                            currency = winbackProduct.currencyCode
                        )
                        setEffect {
                            PaywallContract.Effect.ShowMessage(
                                getStringOutsideComposable(Res.string.purchase_success_message)
                            )
                        }
                        // As with the main purchase, the success message is queued before the
                        // dismiss effect.
                        setEffect { PaywallContract.Effect.DismissPaywall }
                    } else {
                        // An unactivated subscription after success is logged with the winback
                        // error event and shown with the generic unknown-error dialog.
                        analyticsHelper.logWinbackOfferPurchaseError("UNKNOWN", "Purchase successful but subscription not activated")
                        setEffect {
                            PaywallContract.Effect.ShowErrorDialog(
                                title = getStringOutsideComposable(Res.string.error_purchase_unknown_title),
                                message = getStringOutsideComposable(Res.string.error_purchase_unknown_message)
                            )
                        }
                    }
                },
                onError = { error, isUserCancelled ->
                    setState { copy(isLoading = false, isPurchaseLoading = false) }
                    if (!isUserCancelled) {
                        // A cancelled winback purchase logs nothing and shows no dialog; unlike
                        // the main flow, it opens no further offer.
                        analyticsHelper.logWinbackOfferPurchaseError(error.code, error.message ?: "")
                        val (title, message) = getErrorTitleAndMessage(error)
                        setEffect {
                            PaywallContract.Effect.ShowErrorDialog(
                                title = title,
                                message = message
                            )
                        }
                    }
                }
            )
        } else {
            // This message is a fixed English string shown when no winback product is loaded.
            setEffect { PaywallContract.Effect.ShowMessage("Invalid product package") }
        }
    }

    /**
     * Does nothing while termsUrl is null, that is, before fetchPaywallLinks has stored it or when
     * remote config has no entry for it.
     */
    private fun handleOnTermsClicked() {
        currentState.termsUrl?.let { termsUrl ->
            setEffect {
                // The localized terms label goes along with the URL to the support screen.
                PaywallContract.Effect.OpenSupportScreen(
                    currentState.strings.terms,
                    termsUrl,
                )
            }
        }
    }

    /**
     * Like terms, this is a no-op until fetchPaywallLinks has set privacyPolicyUrl.
     */
    private fun handleOnPrivacyPolicyClicked() {
        currentState.privacyPolicyUrl?.let { privacyUrl ->
            setEffect {
                PaywallContract.Effect.OpenSupportScreen(
                    currentState.strings.privacyPolicy,
                    privacyUrl,
                )
            }
        }
    }

    /**
     * Restore raises three flags, adding isRestoringPurchases to the two loading flags used by
     * purchases.
     */
    private fun handleOnRestoreClicked() {
        setState {
            copy(
                isLoading = true,
                isRestoringPurchases = true,
                isPurchaseLoading = true
            )
        }
        // Success only logs the event and clears the flags; no message or dismiss effect is
        // emitted here.
        billingRepository.restorePurchases(
            onSuccess = {
                analyticsHelper.logPaywallRestoreSuccess()
                setState {
                    copy(
                        isLoading = false,
                        isRestoringPurchases = false,
                        isPurchaseLoading = false
                    )
                }
            },
            onError = { error ->
                analyticsHelper.logPaywallRestoreError("UNKNOWN", error)
                setState {
                    // On failure the error text is both logged under the code "UNKNOWN" and stored
                    // in state.error for the UI.
                    copy(
                        isLoading = false,
                        isRestoringPurchases = false,
                        isPurchaseLoading = false,
                        error = error
                    )
                }
            }
        )
    }

    /**
     * Builds one card per product in list order and replaces planDisplayInfos. It reads
     * hasFreeTrailOption from currentState, so callers must store the flag first for the cards to
     * reflect it.
     */
    internal fun updatePlanDisplayInfos(allProducts: List<ProductDetails>, selectedProductId: String) {
        // Check which plan types are present in the product list
        val hasWeekly = allProducts.any { it.periodUnit == BillingPeriodUnit.WEEK }
        // These two checks pick the base unit for the trailing per-period price on cards that do
        // not show the free-trial label.
        val hasMonthly = allProducts.any { it.periodUnit == BillingPeriodUnit.MONTH }

        // Determine the base period used for the per-period price display
        // Priority: Weekly > Monthly > Weekly (fallback)
        val basePeriodUnit = when {
            // Example: WEEK plus YEAR gives WEEK; MONTH plus YEAR gives MONTH; YEAR alone falls
            // back to WEEK, so a lone yearly plan shows a per-week price.
            hasWeekly -> BillingPeriodUnit.WEEK
            hasMonthly -> BillingPeriodUnit.MONTH
            else -> BillingPeriodUnit.WEEK
        }

        val infos = allProducts.map { product ->
            PaywallContract.PlanDisplayInfo(
                id = product.id,
                title = when (product.periodUnit) {
                    // Weekly and monthly titles show the trial duration when the product has one
                    // and the access label otherwise; a yearly title never shows a duration, and
                    // any other unit is labelled weekly.
                    BillingPeriodUnit.WEEK ->
                        product.introductoryTrialPeriodDuration?.let {
                            getStringOutsideComposable(
                                Res.string.free_trial_duration,
                                it
                            )
                        } ?: getStringOutsideComposable(Res.string.weekly_access)
                    BillingPeriodUnit.MONTH ->
                        product.introductoryTrialPeriodDuration?.let {
                            getStringOutsideComposable(
                                Res.string.free_trial_duration,
                                it
                            )
                        } ?: getStringOutsideComposable(Res.string.monthly_access)
                    BillingPeriodUnit.YEAR -> getStringOutsideComposable(Res.string.yearly_access)
                    else -> getStringOutsideComposable(Res.string.weekly_access)
                },
                subtitle = when (product.periodUnit) {
                    // Weekly and monthly subtitles, the price after the trial, appear only while
                    // the trial flag is on; yearly always shows its price, and other units get
                    // none.
                    BillingPeriodUnit.WEEK -> if (currentState.hasFreeTrailOption) getStringOutsideComposable(
                        Res.string.then_per_week,
                        product.price
                    ) else null
                    BillingPeriodUnit.MONTH -> if (currentState.hasFreeTrailOption) getStringOutsideComposable(
                        Res.string.then_per_month,
                        product.price
                    ) else null
                    BillingPeriodUnit.YEAR -> getStringOutsideComposable(
                        Res.string.just_per_year,
                        product.price
                    )
                    else -> null
                },
                trailingTitle = if (currentState.hasFreeTrailOption && (product.periodUnit == BillingPeriodUnit.WEEK || product.periodUnit == BillingPeriodUnit.MONTH)) {
                    // Example: flag on and a weekly plan gives the free-trial label; flag off with
                    // a MONTH base gives that product's pricePerMonth, whatever its own period.
                    getStringOutsideComposable(Res.string.capital_free_trial)
                } else if (basePeriodUnit == BillingPeriodUnit.MONTH) {
                    getStringOutsideComposable(Res.string.price_per_month, product.pricePerMonth)
                } else {
                    getStringOutsideComposable(Res.string.price_per_week, product.pricePerWeek)
                },
                mainPlanPrice = product.price,
                discountBadge = product.discountRelativeToWeeklyPrice?.let {
                    // A badge appears only when the product has a discount relative to the weekly
                    // price; otherwise the field stays null.
                    getStringOutsideComposable(Res.string.save_percent, it)
                },
                fullYearlyPriceBeforeDiscount = if (currentState.hasFreeTrailOption && (product.periodUnit == BillingPeriodUnit.WEEK || product.periodUnit == BillingPeriodUnit.MONTH)) {
                    null // Hide "Full year price" when free trial is enabled
                } else {
                    product.fullYearlyPriceBeforeDiscount
                },
                isSelected = product.id == selectedProductId
            )
        }
        // The whole list is replaced in one write, so the cards and their isSelected marks change
        // together.
        setState {
            copy(planDisplayInfos = infos)
        }
    }

    /**
     * Turns a BillingError into a dialog title and message. Known subtypes map to localized pairs,
     * Described carries its own title with a null message turned into an empty string, and any
     * other subtype gets the unknown-error pair.
     */
    private fun getErrorTitleAndMessage(error: BillingError): Pair<String, String> {
        return when (error) {
            is BillingError.PurchaseCancelled -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_cancelled_title),
                getStringOutsideComposable(Res.string.error_purchase_cancelled_message)
            )
            is BillingError.PurchaseNotAllowed -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_not_allowed_title),
                getStringOutsideComposable(Res.string.error_purchase_not_allowed_message)
            )
            is BillingError.PurchaseInvalid -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_invalid_title),
                getStringOutsideComposable(Res.string.error_purchase_invalid_message)
            )
            is BillingError.StoreProblem -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_store_problem_title),
                getStringOutsideComposable(Res.string.error_purchase_store_problem_message)
            )
            is BillingError.NetworkError -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_network_title),
                getStringOutsideComposable(Res.string.error_purchase_network_message)
            )
            is BillingError.Described -> Pair(error.title, error.message ?: "")
            else -> Pair(
                getStringOutsideComposable(Res.string.error_purchase_unknown_title),
                getStringOutsideComposable(Res.string.error_purchase_unknown_message)
            )
        }
    }

    /**
     * Only SHOW_WINBACK_OFFER_FLOW sets state here; if the use case fails, getOrNull gives null,
     * nothing is set and the flag keeps its initial value.
     */
    private fun getAppRemoteConfig() {
        screenModelScope.launch {
            val remoteConfig = getAppRemoteConfigUseCase.invoke(Unit).getOrNull()
            remoteConfig?.forEach { config ->
                when (RemoteConfigKey.from(config.configName)) {
                    RemoteConfigKey.SHOW_WINBACK_OFFER_FLOW -> {
                        setState {
                            // toBoolean is true only for "true" in any letter case, so "TRUE"
                            // enables the flow while "1", "yes" or a null value leave it off.
                            copy(
                                showWinbackOfferFlow = config.configValue?.toBoolean() ?: false
                            )
                        }
                    }
                    else -> {
                        // Every other key, including the link keys that fetchPaywallLinks reads on
                        // its own, is only logged as a warning.
                        Napier.w("Extra configName: ${config.configName}")
                    }
                }
            }
        }
    }

    /**
     * Picks the paywall features from user preferences and usage tier, then keeps collecting plan
     * limits, so this coroutine stays alive while the scope does.
     */
    private fun getUserAppPreferences() {
        screenModelScope.launch {
            // Fetch usage counters to get user's tier data
            val counters = try {
                // Counters that come back null are dropped, so the list holds zero to three
                // entries.
                listOfNotNull(
                    usageRepository.getCounter(UsageCounterType.AI_POWERED_RECORDINGS),
                    usageRepository.getCounter(UsageCounterType.RECORDING_MINUTES),
                    usageRepository.getCounter(UsageCounterType.AUDIO_IMPORTS)
                )
            } catch (e: Exception) {
                // An exception from any of the three reads discards every counter already read,
                // and the default tier is used.
                emptyList()
            }

            // Build tier info from the counters
            val paywallTierInfo = if (counters.isNotEmpty()) {
                // fromCounters gets whatever non-empty subset survived, not always all three
                // counter types.
                PaywallTierInfo.fromCounters(counters)
            } else {
                // Fallback: default tier info if no counters are available
                PaywallTierInfo()
            }

            // Get user preferences from local storage
            val userAppPreferences = userPreferencesRepository.getUserAppPreference()

            // Select features based on both user preferences and usage tier
            val defaultFeatures = PaywallFeatureSelector.selectFeaturesBasedOnPreferences(
                userAppPreferences,
                paywallTierInfo
            )

            // Refresh the features whenever the plan limits change
            planLimitsRepository.limits.filterNotNull()
                .collect(PaywallViewModelGetUserAppPreferencesClosure1x1(this@PaywallViewModel, defaultFeatures))
        }
    }

    /**
     * Sets both loading flags, then collects ProductOfferingsCombinedFlow over seven billing flows
     * and hands each emission to PaywallViewModelGetRevenueCatProductOfferingsClosure1x3; collect
     * suspends while the flows stay active.
     */
    private fun getRevenueCatProductOfferings() {
        screenModelScope.launch {
            try {
                setState { copy(isLoading = true, isPurchaseLoading = true) }

                ProductOfferingsCombinedFlow(
                    arrayOf(
                        billingRepository.isRevenueCatReady,
                        billingRepository.currentOfferingProducts,
                        billingRepository.winbackAnnualProduct,
                        billingRepository.winbackBasePriceMicros,
                        billingRepository.isMonthlyBase,
                        billingRepository.currencyDisclaimer,
                        billingRepository.offeringsState
                    )
                ).collect(PaywallViewModelGetRevenueCatProductOfferingsClosure1x3(this@PaywallViewModel))
            } catch (e: Exception) {
                // An exception from the collection ends it for good: the flags are cleared and the
                // error message, or a fixed fallback, goes into state.
                Napier.e("Exception in getRevenueCatProductOfferings: ${e.message}", e)
                setState {
                    copy(
                        isLoading = false,
                        error = e.message ?: "Failed to load products",
                        isPurchaseLoading = false
                    )
                }
            }
        }
    }

    /**
     * Fetch support URLs from remote config for Terms and Privacy Policy
     */
    private fun fetchPaywallLinks() {
        // Fetches remote config a second time, apart from getAppRemoteConfig; on failure the list
        // is empty and both URLs become null, so the terms and privacy clicks do nothing.
        screenModelScope.launch {
            val configList = getAppRemoteConfigUseCase.invoke(Unit).getOrNull() ?: emptyList()

            // find keeps the first entry matching the key, and a matching entry with a null
            // configValue still yields null.
            val termsUrl = configList.find {
                RemoteConfigKey.from(it.configName) == RemoteConfigKey.TERMS_URL
            }?.configValue
            val privacyPolicyUrl = configList.find {
                RemoteConfigKey.from(it.configName) == RemoteConfigKey.PRIVACY_POLICY_URL
            }?.configValue

            // Both URLs are written together, so any URL set earlier is overwritten by this
            // result, null included.
            setState {
                copy(
                    termsUrl = termsUrl,
                    privacyPolicyUrl = privacyPolicyUrl
                )
            }
        }
    }

    /**
     * Shows a loading state and then asks the user to restart the app to retry the billing setup.
     */
    fun retryRevenueCatSetup() {
        // No billing call is made here; the two state writes run back to back, so the loading flag
        // is replaced right away by the restart message.
        screenModelScope.launch {
            try {
                setState { copy(isLoading = true) }

                setState {
                    copy(
                        isLoading = false,
                        error = "Please restart the app to retry billing setup"
                    )
                }

            } catch (e: Exception) {
                // The failure text includes the exception message, which may itself be null.
                Napier.e("Failed to retry billing setup: ${e.message}", e)
                setState {
                    copy(
                        isLoading = false,
                        error = "Failed to retry setup: ${e.message}"
                    )
                }
            }
        }
    }

}
