package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Interface for billing operations.
 */
interface IBillingRepository {
    // Subscription state
    val isSubscribed: StateFlow<Boolean>
    val isRevenueCatReady: StateFlow<Boolean>
    val revenueCatError: StateFlow<String?>
    val currentOfferingProducts: StateFlow<List<ProductDetails>?>
    val winbackAnnualProduct: StateFlow<ProductDetails?>
    val winbackBasePriceMicros: StateFlow<Long?>
    val isMonthlyBase: StateFlow<Boolean>

    /**
     * Disclaimer text to show on the paywall when currency conversion is detected.
     * Null by default.
     */
    val currencyDisclaimer: StateFlow<String?>
        get() = MutableStateFlow<String?>(null)

    /**
     * Signal from the billing backend why offerings are not yet available.
     * Defaults to LOADED.
     */
    val offeringsState: StateFlow<OfferingsLoadState>
        get() = MutableStateFlow(OfferingsLoadState.LOADED)

    /**
     * Force a refetch of offerings from the billing backend.
     * Does nothing by default.
     */
    fun reloadOfferings() {}

    suspend fun setup(apiKey: String)
    suspend fun retrySetup(apiKey: String)
    fun setAppsflyerId(appsflyerId: String)
    fun updateRevenueCatUser(newEmail: String?, displayName: String?)
    suspend fun logInRevenuecatUser()
    fun logOutRevenuecatUser()
    fun restorePurchases(onSuccess: () -> Unit, onError: (String) -> Unit)
    /**
     * onError takes a BillingError and a Boolean flag alongside it.
     */
    fun purchaseProduct(
        periodUnit: BillingPeriodUnit,
        onSuccess: () -> Unit,
        onError: (BillingError, Boolean) -> Unit,
    )
    fun purchaseWinbackProduct(
        onSuccess: () -> Unit,
        onError: (BillingError, Boolean) -> Unit,
    )
    /**
     * Returns a Boolean in place of throwing, so callers must check the result to tell whether
     * customer info was fetched.
     */
    suspend fun safeGetCustomerInfo(): Boolean
}
