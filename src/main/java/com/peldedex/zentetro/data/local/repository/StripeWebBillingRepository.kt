package com.peldedex.zentetro.data.local.repository

import com.peldedex.zentetro.data.remote.CheckoutStart
import com.peldedex.zentetro.data.remote.PortalStart
import com.peldedex.zentetro.data.remote.SubscriptionStatusSource
import com.peldedex.zentetro.data.remote.WebCheckoutGateway
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import io.github.aakira.napier.Napier
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.firstOrNull

/**
 * Billing repository backed by web checkout. [purchaseProduct] asks the server for a checkout URL and
 * opens it in the browser, then derives subscription state from the server for the signed-in user.
 *
 * Members of the `IBillingRepository` interface that have no meaning here are inert.
 */
class StripeWebBillingRepository(
    private val gateway: WebCheckoutGateway,
    private val subscriptions: SubscriptionStatusSource,
    private val cache: SubscribedCache,
    private val session: BillingSession,
    internal val text: BillingText,
    private val openUrl: (String) -> Unit,
    private val locale: () -> String?,
    private val scope: CoroutineScope,
    private val callbackContext: CoroutineContext,
    /**
     * Emits whenever the app window regains focus; used to check for a finished purchase right away.
     * Defaults to a flow that never emits.
     */
    internal val appRegainedFocus: Flow<Unit> = emptyFlow(),
) : IBillingRepository {

    /**
     * This starts from the cached value so the UI has a status before setup() reaches the server.
     */
    private val _isSubscribed = MutableStateFlow(cache.get())
    override val isSubscribed: StateFlow<Boolean> = _isSubscribed.asStateFlow()

    /** Becomes true once [setup] has run. */
    private val _isRevenueCatReady = MutableStateFlow(false)
    override val isRevenueCatReady: StateFlow<Boolean> = _isRevenueCatReady.asStateFlow()

    /** No SDK here, so there is never an init error to surface. */
    override val revenueCatError: StateFlow<String?> = MutableStateFlow<String?>(null)

    private val _currentOfferingProducts = MutableStateFlow<List<ProductDetails>?>(null)
    override val currentOfferingProducts: StateFlow<List<ProductDetails>?> = _currentOfferingProducts.asStateFlow()

    /**
     * No winback offer exists on desktop, so this is always null — [purchaseWinbackProduct] reports an
     * error rather than opening a checkout.
     */
    override val winbackAnnualProduct: StateFlow<ProductDetails?> = MutableStateFlow<ProductDetails?>(null)
    override val winbackBasePriceMicros: StateFlow<Long?> = MutableStateFlow<Long?>(null)
    override val isMonthlyBase: StateFlow<Boolean> = MutableStateFlow(true)

    private val _currencyDisclaimer = MutableStateFlow<String?>(null)
    override val currencyDisclaimer: StateFlow<String?> = _currencyDisclaimer.asStateFlow()

    private val _offeringsState = MutableStateFlow(OfferingsLoadState.LOADING)
    override val offeringsState: StateFlow<OfferingsLoadState> = _offeringsState.asStateFlow()

    /**
     * Handle on the in-flight checkout. A new [purchaseProduct] cancels any prior one instead of
     * stacking a second poll.
     */
    private var checkoutWatch: Job? = null

    override suspend fun setup(apiKey: String) {
        // The cache is reloaded before the network check, so a failed refresh still leaves the
        // last known status.
        _isSubscribed.value = cache.get()
        refreshSubscriptionStatus()
        identify()
        // This is set even if the refresh or identify failed, since both only log their errors.
        _isRevenueCatReady.value = true
        // Prices load in the background, so setup() does not wait on them.
        scope.launch { loadPrices() }
    }

    override suspend fun retrySetup(apiKey: String) = setup(apiKey)

    override fun reloadOfferings() {
        scope.launch { loadPrices() }
    }

    // Nothing to attach on desktop.
    override fun setAppsflyerId(appsflyerId: String) = Unit

    // Same reason as setAppsflyerId(): no customer record to update on-device.
    override fun updateRevenueCatUser(newEmail: String?, displayName: String?) = Unit

    override suspend fun logInRevenuecatUser() {
        identify()
        refreshSubscriptionStatus()
        scope.launch { loadPrices() }
    }

    override fun logOutRevenuecatUser() {
        // Signing out clears both the in-memory flag and the cache. Otherwise cache.get() would
        // restore a subscribed state on the next start.
        _isSubscribed.value = false
        cache.clear()
    }

    // Re-reads the server's subscription state for the signed-in user; there is no store receipt to
    // restore from.
    override fun restorePurchases(onSuccess: () -> Unit, onError: (String) -> Unit) {
        scope.launch {
            try {
                val userId = session.currentUserId()
                if (userId == null) {
                    // This uses the second element of the text pair as the message, the same as
                    // fail().
                    withContext(callbackContext) { onError(text.signIn().second) }
                    return@launch
                }
                val subscribed = subscriptions.isUserSubscribed(userId)
                // The new status is stored before the callback, so listeners of isSubscribed see
                // it first.
                updateSubscribedState(subscribed)
                // Deliver on the injected context so the caller may touch UI state.
                withContext(callbackContext) {
                    // A user with no active subscription is reported as an error with the "nothing
                    // found" text.
                    if (subscribed) onSuccess() else onError(text.noSubscription())
                }
            } catch (e: Exception) {
                Napier.e("$TAG: restorePurchases failed", e)
                withContext(callbackContext) {
                    // A null exception message falls back to the generic unknown text.
                    onError(e.message ?: text.unknown().second)
                }
            }
        }
    }

    override fun purchaseProduct(
        periodUnit: BillingPeriodUnit,
        onSuccess: () -> Unit,
        onError: (BillingError, Boolean) -> Unit,
    ) {
        // Any period other than YEAR, including a monthly one, maps to "monthly".
        val plan = if (periodUnit == BillingPeriodUnit.YEAR) "annual" else "monthly"
        // Cancelling the previous job stops its poll. Its CancellationException is rethrown below,
        // so no error callback fires for it.
        checkoutWatch?.cancel()
        checkoutWatch = scope.launch {
            try {
                checkout(plan, onSuccess, onError)
            } catch (e: CancellationException) {
                // A newer checkout cancels this one; that is not a failure to report.
                throw e
            } catch (e: Exception) {
                Napier.e("$TAG: checkout failed", e)
                withContext(callbackContext) {
                    onError(BillingError.Other("CHECKOUT_FAILED", e.message.orEmpty()), false)
                }
            }
        }
    }

    // No winback offer exists on desktop; report it with cancelled=false instead of silently
    // swallowing the click.
    override fun purchaseWinbackProduct(
        onSuccess: () -> Unit,
        onError: (BillingError, Boolean) -> Unit,
    ) {
        Napier.w("$TAG: winback purchase requested, but desktop has no winback offer")
        // This is called on the caller's thread, not through callbackContext, because nothing here
        // suspends.
        onError(BillingError.Other("WINBACK_UNAVAILABLE", "No winback offer on desktop"), false)
    }

    /**
     * Fetches fresh status rather than reading the cache, falling back to the last known value when
     * there is no signed-in user or the check fails.
     */
    override suspend fun safeGetCustomerInfo(): Boolean {
        return try {
            // No user id means no record to read; keep what was last known.
            val userId = session.currentUserId() ?: return _isSubscribed.value
            val subscribed = subscriptions.isUserSubscribed(userId)
            updateSubscribedState(subscribed)
            subscribed
        } catch (e: Exception) {
            Napier.e("$TAG: safeGetCustomerInfo failed", e)
            // A failed check returns the last known value and leaves both the flag and the cache
            // unchanged.
            _isSubscribed.value
        }
    }

    /**
     * Asks for the hosted billing portal and opens it when a URL comes back; the result is returned
     * either way so the caller can react to the other outcomes.
     */
    suspend fun openBillingPortal(): PortalStart {
        val result = gateway.openPortal(locale())
        if (result is PortalStart.Redirect) {
            openUrl(result.url)
        }
        return result
    }

    /**
     * Opens the hosted checkout for [plan] and waits for the purchase to show up on the server.
     */
    private suspend fun checkout(plan: String, onSuccess: () -> Unit, onError: (BillingError, Boolean) -> Unit) {
        val userId = session.currentUserId()
        if (userId == null) {
            fail(onError, "NOT_SIGNED_IN", text.signIn())
            return
        }
        when (val start = gateway.startCheckout(plan, locale())) {
            is CheckoutStart.Redirect -> {
                openUrl(start.url)
                awaitPurchase(userId, onSuccess, onError)
            }
            // The checkout side's opinion is re-checked against the subscription status source, which
            // decides.
            CheckoutStart.AlreadyPro -> {
                val subscribed = subscriptions.isUserSubscribed(userId)
                // The cache is updated even when the status check says not subscribed. The new
                // status is stored before either callback.
                updateSubscribedState(subscribed)
                if (subscribed) {
                    withContext(callbackContext) { onSuccess() }
                } else {
                    fail(onError, "ALREADY_PRO", text.alreadyPro())
                }
            }
            // Open the portal so the payment method can be fixed, then report the issue.
            CheckoutStart.PaymentIssue -> {
                // The result of openBillingPortal is ignored here. The portal opens only when it
                // returns a redirect, and PAYMENT_ISSUE is reported either way.
                openBillingPortal()
                fail(onError, "PAYMENT_ISSUE", text.paymentIssue())
            }
            CheckoutStart.NotSignedIn -> fail(onError, "NOT_SIGNED_IN", text.signIn())
            // This is the only start outcome reported with the flag set to true. The rest pass
            // false through fail().
            CheckoutStart.Error -> withContext(callbackContext) {
                onError(BillingError.Other("CHECKOUT_ERROR", "Checkout could not be started"), true)
            }
        }
    }

    /** Hops to [callbackContext] before reporting — the caller may be anywhere. */
    private suspend fun fail(
        onError: (BillingError, Boolean) -> Unit,
        code: String,
        copy: Pair<String, String>,
    ) = withContext(callbackContext) { onError(BillingError.Other(code, copy.second), false) }

    /**
     * Polls the subscription status after sending the user to checkout, since the purchase is only
     * learned about by re-reading it from the server.
     *
     * Checks every 3 seconds until 10 minutes of waiting have passed. When the app regains focus the
     * check runs at once and does not count against that budget; if it still finds no subscription,
     * [onError] is called once and polling goes on silently. Only when no such report was made does
     * running out of time end in "purchase not detected".
     */
    internal suspend fun awaitPurchase(
        userId: String,
        onSuccess: () -> Unit,
        onError: (BillingError, Boolean) -> Unit,
    ) = coroutineScope {
        // Only the first focus event is used. An empty flow gives null, which becomes
        // awaitCancellation() so this never completes, and the loop then always times out after 3
        // seconds.
        val cameBack = async { appRegainedFocus.firstOrNull() ?: awaitCancellation() }
        try {
            var reported = false
            var waited = 0L
            while (waited < 600_000L) {
                // Once a report has been made, the focus event must not be awaited again: the
                // focus signal has already completed, so another await would return at once and
                // poll with no pause. A plain delay takes over from then on.
                val returnedNow = if (reported) {
                    delay(3_000L)
                    false
                } else {
                    // True only when the focus event arrived within this 3-second window. A
                    // timeout yields null, which counts as an ordinary tick.
                    withTimeoutOrNull(3_000L) { cameBack.await() } != null
                }
                // A check triggered by regaining focus does not use up the budget. 600_000 / 3_000
                // gives at most 200 timed checks.
                if (!returnedNow) {
                    waited += 3_000L
                }
                if (subscriptions.isUserSubscribed(userId)) {
                    updateSubscribedState(true)
                    withContext(callbackContext) { onSuccess() }
                    return@coroutineScope
                }
                // Reached only when this check found no subscription. Because reported is then
                // set, this error fires at most once per awaitPurchase.
                if (returnedNow) {
                    reported = true
                    withContext(callbackContext) {
                        onError(BillingError.Other("PURCHASE_PENDING", "Purchase not confirmed yet"), true)
                    }
                }
            }
            // If the pending error was already sent, the caller has been told once, so running out
            // of time ends silently.
            if (!reported) {
                fail(onError, "PURCHASE_NOT_DETECTED", text.notDetected())
            }
        } finally {
            // Cancelling the waiter is required for coroutineScope to return. While it is still
            // suspended, the scope would never finish.
            cameBack.cancel()
        }
    }

    private suspend fun refreshSubscriptionStatus() {
        try {
            // No signed-in user: nothing to look up.
            val userId = session.currentUserId() ?: return
            // A null user leaves the current state as it is, rather than resetting it to false.
            updateSubscribedState(subscriptions.isUserSubscribed(userId))
        } catch (e: Exception) {
            Napier.e("$TAG: refreshSubscriptionStatus failed", e)
        }
    }

    private suspend fun identify() {
        try {
            session.identify()
        } catch (e: Exception) {
            Napier.e("$TAG: failed to set analytics user", e)
        }
    }

    private fun updateSubscribedState(subscribed: Boolean) {
        _isSubscribed.value = subscribed
        // The flag and the cache are always written together, so a restart sees the same value as
        // the last update.
        cache.set(subscribed)
    }

    /**
     * Fetches the live price list and maps it through [toProducts].
     *
     * Keeps the previous list on a failed refresh rather than wiping it. Only a load with nothing to
     * fall back to moves to [OfferingsLoadState.UNAVAILABLE].
     */
    private suspend fun loadPrices() {
        // LOADING is shown only on a first load. A refresh over existing products keeps the state
        // at LOADED.
        if (_currentOfferingProducts.value == null) {
            _offeringsState.value = OfferingsLoadState.LOADING
        }

        val products = try {
            // A null price response is treated the same as a failure.
            gateway.fetchPrices()?.let { toProducts(it, text) }
        } catch (e: Exception) {
            Napier.e("$TAG: loadPrices failed", e)
            null
        }

        if (products == null) {
            // If a list is already present, a failed refresh keeps it and leaves the state as it
            // is.
            if (_currentOfferingProducts.value == null) {
                _offeringsState.value = OfferingsLoadState.UNAVAILABLE
            }
            return
        }

        _currentOfferingProducts.value = products
        // The disclaimer follows the first product's currency.
        _currencyDisclaimer.value = products.firstOrNull()?.currencyCode?.let { text.currencyDisclaimer(it) }
        _offeringsState.value = OfferingsLoadState.LOADED
    }

    private companion object {
        const val TAG = "StripeWebBillingRepository"
    }
}
