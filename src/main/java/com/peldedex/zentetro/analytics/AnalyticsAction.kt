/*
 * Models a closed set of analytics events: events without data are singletons, and events with
 * data are data classes with defaults for optional fields. Because the class is sealed, a when
 * over it can be exhaustive without an else.
 */
package com.peldedex.zentetro.analytics

sealed class AnalyticsAction {
    data class SignUpComplete(val method: String = "email") : AnalyticsAction()
    object SignInComplete : AnalyticsAction()
    data class MessageSent(val isRetry: Boolean = false) : AnalyticsAction()
    /**
     * Token counts are nullable, so the event can omit usage figures.
     */
    data class MessageReceived(
        val successful: Boolean,
        val promptTokens: Int? = null,
        val completionTokens: Int? = null,
        val totalTokens: Int? = null
    ) : AnalyticsAction()

    data class PurchaseInitiated(
        val planId: String,
        val hasFreeTrial: Boolean,
        val price: Double = 0.0,
        val currency: String = "USD"
    ) : AnalyticsAction()

    /**
     * Revenue defaults to 0.0 and currency to USD, and orderId stays null unless given.
     */
    data class PurchaseSuccess(
        val planId: String,
        val planType: String,
        val revenue: Double = 0.0,
        val currency: String = "USD",
        val orderId: String? = null
    ) : AnalyticsAction()

    object OnboardingComplete : AnalyticsAction()
    object GuidedTranscriptionComplete : AnalyticsAction()
    object RewardedAdReward : AnalyticsAction()
    data class ButtonClicked(val buttonId: String) : AnalyticsAction()
    object ConversationCreated : AnalyticsAction()
    data class Search(val searchTerm: String) : AnalyticsAction()
}
