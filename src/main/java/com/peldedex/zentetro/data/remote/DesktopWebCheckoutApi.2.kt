/*
 * Builds the JSON request bodies for the desktop checkout and billing-portal edge calls, and maps
 * each HTTP status and reply body to a typed outcome. Each reply goes through parseReply, which
 * turns malformed JSON into an empty EdgeReply, so a bad body falls through to Error. A redirect
 * URL is accepted only if it starts with the matching Stripe host prefix.
 */
package com.peldedex.zentetro.data.remote

import java.net.HttpURLConnection
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

const val WEB_PLAN_MONTHLY = "monthly"
const val WEB_PLAN_ANNUAL = "annual"

private const val STRIPE_CHECKOUT_PREFIX = "https://checkout.stripe.com/"
private const val STRIPE_PORTAL_PREFIX = "https://billing.stripe.com/"

/**
 * isLenient also accepts relaxed JSON syntax, such as unquoted strings.
 */
private val lenientJson = Json {
    ignoreUnknownKeys = true // лишние поля ответа игнорируем
    isLenient = true
}

private const val CLIENT_DESKTOP = "desktop"

/**
 * Ответ edge-функции: успех — `url`, отказ — `error`.
 * Лишние поля игнорируются через [lenientJson].
 */
@Serializable
private data class EdgeReply(
    val url: String? = null,
    val error: String? = null,
)

/** Тело запроса checkout: `plan`, `client` и, если задана, `locale`. */
internal fun checkoutBody(plan: String, locale: String?): String = buildJsonObject {
    put("plan", plan)
    put("client", CLIENT_DESKTOP)
    /**
     * A null or blank locale is left out, so plan "annual" with locale "" gives
     * {"plan":"annual","client":"desktop"}.
     */
    if (!locale.isNullOrBlank()) put("locale", locale)
}.toString()

/**
 * Same shape as checkoutBody, but without `plan`.
 */
internal fun portalBody(locale: String?): String = buildJsonObject {
    put("client", CLIENT_DESKTOP)
    if (!locale.isNullOrBlank()) put("locale", locale)
}.toString()

/** Разбор ответа checkout: вид результата по статусу и полю `error`. */
internal fun mapCheckoutResponse(status: Int, body: String): CheckoutStart = when {
    // The 409 cases come before the non-2xx check, so a 409 with any other error code becomes
    // Error.
    status == HttpURLConnection.HTTP_CONFLICT &&
        parseReply(body).error == "already_pro" -> CheckoutStart.AlreadyPro
    status == HttpURLConnection.HTTP_CONFLICT &&
        parseReply(body).error == "payment_issue" -> CheckoutStart.PaymentIssue
    status == HttpURLConnection.HTTP_UNAUTHORIZED -> CheckoutStart.NotSignedIn
    !(status in 200..299) -> CheckoutStart.Error
    else -> {
        val url = parseReply(body).url
        if (url != null && url.startsWith(STRIPE_CHECKOUT_PREFIX)) {
            CheckoutStart.Redirect(url)
        } else {
            CheckoutStart.Error // 2xx, но url не https://checkout.stripe.com/… — не открываем ничего
        }
    }
}

internal fun mapPortalResponse(status: Int, body: String): PortalStart = when {
    // A 404 with any error code other than "no_customer" falls through to Error.
    status == HttpURLConnection.HTTP_NOT_FOUND &&
        parseReply(body).error == "no_customer" -> PortalStart.NoCustomer
    status == HttpURLConnection.HTTP_UNAUTHORIZED -> PortalStart.NotSignedIn
    !(status in 200..299) -> PortalStart.Error
    else -> {
        val url = parseReply(body).url
        if (url != null && url.startsWith(STRIPE_PORTAL_PREFIX)) {
            PortalStart.Redirect(url)
        } else {
            PortalStart.Error
        }
    }
}

/**
 * On a decoding failure this returns an EdgeReply whose url and error are both null.
 */
private fun parseReply(body: String): EdgeReply =
    runCatching { lenientJson.decodeFromString(EdgeReply.serializer(), body) }.getOrDefault(EdgeReply())

/**
 * Цены планов: строго обе цены (monthly и annual) или ничего — любой сбой
 * или неполный набор → `null`.
 */
internal fun mapPricesResponse(status: Int, body: String): List<WebPlanPrice>? {
    if (status !in 200..299) return null
    val parsed = runCatching {
        lenientJson.decodeFromString(PricesReply.serializer(), body).plans
    }.getOrNull() ?: return null
    // Unknown plans and non-positive amounts are dropped, so monthly 500 with annual 0 leaves only
    // monthly, and the result is null.
    val known = parsed.filter { (it.plan == WEB_PLAN_MONTHLY || it.plan == WEB_PLAN_ANNUAL) && it.amountCents > 0 }
    return if (known.any { it.plan == WEB_PLAN_MONTHLY } && known.any { it.plan == WEB_PLAN_ANNUAL }) known else null
}
