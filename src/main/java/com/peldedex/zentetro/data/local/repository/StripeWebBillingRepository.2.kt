/*
 * Turns the web plan prices into the two paywall products with weekly and monthly price breakdowns
 * and an annual saving label, and formats amounts with a currency symbol. It also builds the
 * desktop repository, wiring in a settings-backed cache, a Supabase session, a browser launcher, a
 * safe locale lookup, an IO scope and a flow that fires when the app window regains focus.
 */
package com.peldedex.zentetro.data.local.repository

import androidx.compose.ui.text.intl.Locale as MultiplatformLocale
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.remote.SubscriptionStatusSource
import com.peldedex.zentetro.data.remote.WebCheckoutGateway
import com.peldedex.zentetro.data.remote.WebPlanPrice
import com.peldedex.zentetro.presentation.ui.features.paywall.model.ProductDetails
import com.russhwolf.settings.Settings
import io.github.jan.supabase.SupabaseClient
import java.awt.Desktop
import java.awt.KeyboardFocusManager
import java.beans.PropertyChangeListener
import java.net.URI
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

const val SETTINGS_KEY_IS_SUBSCRIBED = "desktop_is_subscribed"
const val LEGACY_SETTINGS_KEY_IS_SUBSCRIBED = "ls_is_subscribed"
const val POLL_INTERVAL_MS = 3000L
/**
 * 600000 ms is ten minutes, which is 200 steps of POLL_INTERVAL_MS.
 */
const val POLL_TIMEOUT_MS = 600000L
const val PRODUCT_ID_ANNUAL = "stripe_annual"
const val PRODUCT_ID_MONTHLY = "stripe_monthly"

/**
 * Maps the web plan prices to paywall products (annual first, then monthly).
 * Returns null when either plan is missing.
 */
fun toProducts(prices: List<WebPlanPrice>, text: BillingText): List<ProductDetails>? {
    // Only the first entry for each plan counts, and a missing plan gives null rather than a
    // paywall with one product.
    val annual = prices.firstOrNull { it.plan == "annual" } ?: return null
    val monthly = prices.firstOrNull { it.plan == "monthly" } ?: return null
    // Cents become decimal units, so 4999 becomes 49.99.
    val yearValue = annual.amountCents / 100.0
    val monthValue = monthly.amountCents / 100.0
    // Annual 49.99 shows 0.96 a week and 4.17 a month; monthly 9.99 shows 2.31 a week (9.99 × 12 /
    // 52).
    return listOf(
        ProductDetails(
            PRODUCT_ID_ANNUAL,
            formatPrice(yearValue, annual.currency),
            formatPrice(yearValue / 52, annual.currency),
            formatPrice(yearValue / 12, annual.currency),
            null,
            yearlySavingPercent(monthly, annual)?.let { "$it%" },
            null,
            BillingPeriodUnit.YEAR,
            yearValue,
            annual.currency,
        ),
        ProductDetails(
            PRODUCT_ID_MONTHLY,
            formatPrice(monthValue, monthly.currency),
            formatPrice(monthValue * 12 / 52, monthly.currency),
            formatPrice(monthValue, monthly.currency),
            monthly.trialDays.takeIf { it > 0 }?.let { text.trialDuration(it) },
            null,
            null,
            BillingPeriodUnit.MONTH,
            monthValue,
            monthly.currency,
        ),
    )
}

/** Percentage saved by the annual plan over twelve monthly payments, or null if none. */
fun yearlySavingPercent(monthly: WebPlanPrice, annual: WebPlanPrice): Int? {
    // Prices in different currencies, or a free monthly plan, can't be compared, so there is no
    // label.
    if (monthly.currency == annual.currency && monthly.amountCents > 0L) {
        val twelveMonths = monthly.amountCents * 12
        // Monthly 999 and annual 4999 give 11988 for twelve months, and 1 − 4999/11988 ≈ 0.583,
        // which rounds to 58; a result of zero or less becomes null.
        val percent = Math.round((1 - annual.amountCents.toDouble() / twelveMonths) * 100).toInt()
        return percent.takeIf { it > 0 }
    }
    return null
}

fun formatPrice(value: Double, currencyCode: String): String {
    // CNY and JPY share the yen sign, and any other code falls back to the dollar sign.
    val symbol = when (currencyCode) {
        "AUD" -> "A\$"
        "CNY" -> "\u00a5"
        "EUR" -> "\u20ac"
        "GBP" -> "\u00a3"
        "JPY" -> "\u00a5"
        else -> "\$"
    }
    // Locale.US keeps a dot as the decimal separator whatever the default locale is.
    return symbol + String.format(Locale.US, "%.2f", value)
}

/**
 * Builds the desktop/JVM [StripeWebBillingRepository].
 */
fun StripeWebBillingRepository(
    gateway: WebCheckoutGateway,
    subscriptions: SubscriptionStatusSource,
    supabase: SupabaseClient,
    settings: Settings,
    analyticsHelper: AnalyticsHelper,
): StripeWebBillingRepository = StripeWebBillingRepository(
    gateway = gateway,
    subscriptions = subscriptions,
    cache = SettingsSubscribedCache(settings),
    session = SupabaseBillingSession(supabase, analyticsHelper),
    text = ResourceBillingText,
    openUrl = ::openUrl,
    locale = {
        runCatching { MultiplatformLocale.current.language }.getOrNull()
    },
    scope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    callbackContext = Dispatchers.Main,
    appRegainedFocus = awtAppRegainedFocus(),
)

/**
 * Emits whenever this app goes from having no active window to having one, e.g. when the
 * user switches back from the browser checkout.
 */
private fun awtAppRegainedFocus(): Flow<Unit> = callbackFlow {
    val focusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager()
    // Only a change from no active window to one counts, and trySend doesn't suspend inside the
    // AWT callback.
    val listener = PropertyChangeListener { evt ->
        if (evt.oldValue == null && evt.newValue != null) trySend(Unit)
    }
    focusManager.addPropertyChangeListener("activeWindow", listener)
    // The listener stays registered until the collector cancels, and is then removed.
    awaitClose { focusManager.removePropertyChangeListener("activeWindow", listener) }
}

private fun openUrl(url: String) {
    // The URI constructor throws on a malformed string, and browse throws where the desktop can't
    // open a browser.
    Desktop.getDesktop().browse(URI(url))
}
