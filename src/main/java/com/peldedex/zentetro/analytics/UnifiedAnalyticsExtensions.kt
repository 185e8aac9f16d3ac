/*
 * Connects UI and non-UI code to a UnifiedAnalyticsHelper. Inside composition, the helper comes
 * from a static local that must be provided higher up. TrackScreenViewEventUnified logs one screen
 * view when it enters composition. Outside composition, withUnifiedAnalytics and logAnalyticsEvent
 * each get the helper from a fresh UnifiedAnalyticsInjected. logAnalyticsEvent then maps each
 * AnalyticsAction subtype onto the matching helper call.
 */
package com.peldedex.zentetro.analytics

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.staticCompositionLocalOf

// Composition local for UnifiedAnalyticsHelper
val LocalUnifiedAnalyticsHelper = staticCompositionLocalOf<UnifiedAnalyticsHelper> {
    // Reading LocalUnifiedAnalyticsHelper.current with no provider throws IllegalStateException.
    // LocalAnalyticsHelper, by contrast, falls back to a NoOpAnalyticsHelper.
    error("UnifiedAnalyticsHelper not provided")
}

/**
 * Composable effect to track screen views automatically using unified analytics
 */
@Composable
fun TrackScreenViewEventUnified(
    screenName: String,
    unifiedAnalyticsHelper: UnifiedAnalyticsHelper = LocalUnifiedAnalyticsHelper.current
) {
    // Keyed on Unit, the effect runs once each time the composable enters composition. A later
    // change to screenName or the helper logs nothing new until it leaves and enters again.
    DisposableEffect(Unit) {
        unifiedAnalyticsHelper.logScreenView(screenName)
        // There is nothing to undo, but DisposableEffect needs an onDispose result, so the handler
        // is empty.
        onDispose { }
    }
}

/**
 * Helper function to get UnifiedAnalyticsHelper in non-composable contexts
 * Example usage:
 * ```
 * withUnifiedAnalytics { analytics ->
 *     analytics.logSignInComplete()
 * }
 * ```
 */
inline fun withUnifiedAnalytics(block: (UnifiedAnalyticsHelper) -> Unit) {
    // A new UnifiedAnalyticsInjected is built on each call. Because the function is inline, block
    // may use non-local returns.
    val unifiedAnalyticsHelper = UnifiedAnalyticsInjected().unifiedAnalyticsHelper
    block(unifiedAnalyticsHelper)
}

/**
 * Helper function to log analytics events; resolves the UnifiedAnalyticsHelper itself
 */
fun logAnalyticsEvent(event: AnalyticsAction) {
    // This uses the same fresh-instance lookup as withUnifiedAnalytics, once per logged action.
    val unifiedAnalyticsHelper = UnifiedAnalyticsInjected().unifiedAnalyticsHelper

    when (event) {
        // Authentication Events
        is AnalyticsAction.SignUpComplete -> {
            unifiedAnalyticsHelper.logSignUpComplete(method = event.method)
        }

        is AnalyticsAction.SignInComplete -> {
            unifiedAnalyticsHelper.logSignInComplete()
        }

        // Message Events
        is AnalyticsAction.MessageSent -> {
            unifiedAnalyticsHelper.logMessageSent(isRetry = event.isRetry)
        }

        is AnalyticsAction.MessageReceived -> {
            // Token counts pass through unchanged, and successful is renamed to
            // receivedSuccessfully.
            unifiedAnalyticsHelper.logMessageReceived(
                receivedSuccessfully = event.successful,
                promptTokens = event.promptTokens,
                completionTokens = event.completionTokens,
                totalTokens = event.totalTokens,
            )
        }

        // E-commerce Events
        is AnalyticsAction.PurchaseInitiated -> {
            unifiedAnalyticsHelper.logPaywallPurchaseInitiated(
                planId = event.planId,
                hasFreeTrial = event.hasFreeTrial,
                price = event.price,
                currency = event.currency
            )
        }

        is AnalyticsAction.PurchaseSuccess -> {
            // Arguments are positional, so their order must match the callee's parameters: plan
            // id, plan type, revenue, currency, order id.
            unifiedAnalyticsHelper.logPaywallPurchaseSuccess(
                event.planId,
                event.planType,
                event.revenue,
                event.currency,
                event.orderId
            )
        }

        // Onboarding Events
        is AnalyticsAction.OnboardingComplete -> {
            unifiedAnalyticsHelper.logOnboardingComplete()
        }

        // Guided Transcription and Rewarded Ad Events
        is AnalyticsAction.GuidedTranscriptionComplete -> {
            unifiedAnalyticsHelper.logGuidedTranscriptionComplete()
        }
        is AnalyticsAction.RewardedAdReward -> {
            unifiedAnalyticsHelper.logRewardedAdReward()
        }

        // Button/UI Events
        is AnalyticsAction.ButtonClicked -> {
            unifiedAnalyticsHelper.logButtonClicked(buttonId = event.buttonId)
        }

        // Conversation Events
        is AnalyticsAction.ConversationCreated -> {
            // The action name and the helper method name differ here: ConversationCreated calls
            // logCreateNewConversation.
            unifiedAnalyticsHelper.logCreateNewConversation()
        }

        is AnalyticsAction.Search -> {
            unifiedAnalyticsHelper.logSearch(event.searchTerm)
        }
    }
}
