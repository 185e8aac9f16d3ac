package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.analytics.AppsflyerAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.BillingPeriodUnit
import com.peldedex.zentetro.data.local.repository.BillingSession
import com.peldedex.zentetro.data.local.repository.BillingText
import com.peldedex.zentetro.data.local.repository.StripeWebBillingRepository
import com.peldedex.zentetro.data.local.repository.SubscribedCache
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.remote.CheckoutStart
import com.peldedex.zentetro.data.remote.PortalStart
import com.peldedex.zentetro.data.remote.SubscriptionStatusSource
import com.peldedex.zentetro.data.remote.WebCheckoutGateway
import com.peldedex.zentetro.data.remote.WebPlanPrice
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.usage.PlanLimits
import com.peldedex.zentetro.domain.repository.local.usage.UsageRepository
import com.peldedex.zentetro.domain.repository.remote.PlanLimitsRepository
import com.peldedex.zentetro.domain.usecase.features.main.GetAppRemoteConfigUseCase
import com.peldedex.zentetro.testing.fake
import com.russhwolf.settings.PreferencesSettings
import com.russhwolf.settings.coroutines.toFlowSettings
import io.github.jan.supabase.SupabaseClient
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

/**
 * The paywall through its view model and the app's Stripe web billing repository. Only the
 * checkout gateway, backend status, session, cache and texts are stood in for.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PaywallViewModelTest {

    /**
     * A node name unique to each run keeps stored preferences from leaking between runs. The node
     * is removed in tearDown.
     */
    private val node = Preferences.userRoot().node("zentetro-paywall-test-${System.nanoTime()}")

    /**
     * The billing repository's scope. SupervisorJob keeps one failing child from cancelling the
     * others; the scope is cancelled in tearDown.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        // Cancel the repository's work first, so nothing still running touches Main or the
        // preferences node after they are reset or removed.
        scope.cancel()
        Dispatchers.resetMain()
        node.removeNode()
    }

    @Test
    fun plansComeFromThePricesApiAndBuyingLeavesTheUserUnpaidUntilTheBackendSaysOtherwise() = runBlocking {
        val opened = mutableListOf<String>()
        // The prices API answers two plans; the checkout opens in the browser and nothing pays.
        val gateway = object : WebCheckoutGateway {
            override suspend fun startCheckout(plan: String, locale: String?) = CheckoutStart.Redirect("https://checkout/$plan")
            // The portal is not part of this flow; a call to it fails the test.
            override suspend fun openPortal(locale: String?): PortalStart = error("no portal")
            override suspend fun fetchPrices() = listOf(
                WebPlanPrice(plan = "annual", amountCents = 5999, currency = "usd", interval = "year"),
                WebPlanPrice(plan = "monthly", amountCents = 999, currency = "usd", interval = "month"),
            )
        }
        // The backend's answer: not subscribed.
        val backend = object : SubscriptionStatusSource {
            override suspend fun isUserSubscribed(userId: String) = false
        }
        val session = object : BillingSession {
            override suspend fun identify() = Unit
            override suspend fun currentUserId() = "user-1"
        }
        val cache = object : SubscribedCache {
            var value = false
            override fun get() = value
            override fun set(subscribed: Boolean) { value = subscribed }
            override fun clear() { value = false }
        }
        val text = fake<BillingText> { name, _ ->
            when (name) {
                "trialDuration", "currencyDisclaimer", "noSubscription" -> "text"
                else -> "title" to "message"
            }
        }
        val billing = StripeWebBillingRepository(
            gateway, backend, cache, session, text, { opened += it }, { "en" }, scope, Dispatchers.Unconfined,
        )
        val vm = PaywallViewModel(
            billingRepository = billing,
            getAppRemoteConfigUseCase = GetAppRemoteConfigUseCase(fake<SupabaseClient>(), fake<ZenteTroDatabase>(), Dispatchers.Unconfined),
            analyticsHelper = fake<AnalyticsHelper>(),
            appsflyerAnalyticsHelper = fake<AppsflyerAnalyticsHelper>(),
            userPreferencesRepository = UserPreferencesRepository(PreferencesSettings(node).toFlowSettings()),
            usageRepository = fake<UsageRepository> { _, _ -> null },
            planLimitsRepository = fake<PlanLimitsRepository> { name, _ ->
                if (name == "getLimits") MutableStateFlow<PlanLimits?>(null) else error("unexpected $name")
            },
        )

        // Prices are loaded here. Because everything runs unconfined, the view model's state
        // already holds the products on the next line.
        billing.setup("")

        val state = vm.uiState.value
        assertEquals(listOf(BillingPeriodUnit.YEAR, BillingPeriodUnit.MONTH), state.products.map { it.periodUnit })
        // Prices come from amounts in cents: 5999 becomes 59.99 and 999 becomes 9.99. Plans keep
        // the order the API lists them in, annual first.
        assertEquals(listOf(59.99, 9.99), state.products.map { it.mainPrice })
        assertEquals(state.products.map { it.id }, state.planDisplayInfos.map { it.id })

        vm.setEvent(PaywallContract.Event.OnContinueClicked)

        // Continue starts checkout for the annual plan and opens the redirect URL once.
        assertEquals(listOf("https://checkout/annual"), opened)
        // Opening checkout does not count as paying. Since the backend says not subscribed, both
        // the flow and the cache stay false.
        assertFalse(billing.isSubscribed.value)
        assertFalse(cache.value)
    }
}
