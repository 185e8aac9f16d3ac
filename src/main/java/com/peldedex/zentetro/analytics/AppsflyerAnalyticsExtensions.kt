package com.peldedex.zentetro.analytics

/**
 * Extension functions for common and additional AppsFlyer events
 */

/**
 * Track sign up completion
 */
fun AppsflyerAnalyticsHelper.logSignUpComplete(method: String = "email") {
    logEvent(
        "af_complete_registration",
        mapOf(
            "af_registration_method" to method
        )
    )
}

/**
 * Track A/B test exposure for Home timeline card variant
 */
fun AppsflyerAnalyticsHelper.logHomeTimelineVariant(variant: String) {
    // The variant travels as a parameter, so all variants share one event name.
    logEvent(
        eventName = "home_timeline_variant",
        eventValues = mapOf("variant" to variant)
    )
}

/**
 * Track sign in
 */
fun AppsflyerAnalyticsHelper.logSignInComplete() {
    logEvent(AppsflyerEvents.LOGIN)
}

/**
 * Track tutorial completion
 */
fun AppsflyerAnalyticsHelper.logGuidedTranscriptionComplete() {
    logEvent(AppsflyerEvents.TUTORIAL_COMPLETION)
}

/**
 * Track purchase initiated
 * @param planId Subscription plan ID
 * @param price Price of the subscription
 * @param currency Currency code (default: "USD")
 */
fun AppsflyerAnalyticsHelper.logPaywallPurchaseInitiated(
    planId: String,
    price: Double,
    currency: String = "USD"
) {
    // Quantity is always 1 because each checkout covers exactly one subscription plan.
    logEvent(
        "af_initiated_checkout",
        mapOf(
            "af_content_id" to planId,
            "af_content_type" to "subscription",
            "af_price" to price,
            "af_currency" to currency,
            "af_quantity" to 1
        )
    )
}

/**
 * Track purchase success
 * @param planId Subscription plan ID
 * @param planType Subscription plan type (e.g., "premium")
 * @param revenue Purchase revenue
 * @param currency Currency code (default: "USD")
 * @param orderId Order/transaction ID
 */
fun AppsflyerAnalyticsHelper.logPaywallPurchaseSuccess(
    planId: String,
    planType: String,
    revenue: Double,
    currency: String = "USD",
    orderId: String? = null
) {
    // Revenue is sent as both af_revenue and af_price, so both fields carry the same amount for
    // one purchase.
    val params = mutableMapOf<String, Any>(
        "af_revenue" to revenue,
        "af_price" to revenue,
        "af_content_id" to planId,
        "af_content_type" to planType,
        "af_currency" to currency,
        "af_quantity" to 1
    )

    // The order id key is added only when orderId is non-null; otherwise the event carries no
    // af_order_id entry at all.
    orderId?.let { params["af_order_id"] = it }

    logEvent("af_purchase", params)
}

/**
 * Track search
 * @param searchTerm Search query
 */
fun AppsflyerAnalyticsHelper.logSearch(searchTerm: String) {
    logEvent(
        "af_search",
        mapOf(
            "af_search_string" to searchTerm
        )
    )
}

/**
 * Parameters may be null, and they are passed through unchanged to logEvent.
 */
fun AppsflyerAnalyticsHelper.logCustomEvent(eventName: String, parameters: Map<String, Any>? = null) {
    logEvent(eventName, parameters)
}

/**
 * The retry flag picks a separate event name, so retries and first sends are counted apart rather
 * than through a parameter.
 */
fun AppsflyerAnalyticsHelper.logMessageSent(isRetry: Boolean = false) {
    logEvent(
        if (isRetry) "ai_message_sent_retry"
        else "ai_message_sent"
    )
}

/**
 * Success and failure go out as two distinct event names with no parameters.
 */
fun AppsflyerAnalyticsHelper.logMessageReceived(successful: Boolean) {
    logEvent(
        if (successful) "ai_message_successful"
        else "ai_message_failed"
    )
}

fun AppsflyerAnalyticsHelper.logConversationCreated() {
    logEvent("create_new_conversation")
}

fun AppsflyerAnalyticsHelper.logOnboardingComplete() {
    logEvent("onboarding_complete")
}

fun AppsflyerAnalyticsHelper.logRewardedAdReward() {
    logEvent("ad_ra_reward_earned")
}
