/*
 * Sends each app event to two injected analytics helpers, so callers make one call instead of two.
 * Each method calls the Firebase-side helper first. Where the Appsflyer-side helper has no
 * matching method, it sends a custom event instead, with a snake_case name and a parameter map.
 * Some methods reach only one helper: search goes only to the Appsflyer side, while screen views,
 * winback, live surface, Ask and transcript events go only to the Firebase side. The class holds
 * no state beyond the two helpers, and no method needs another to be called first.
 */
package com.peldedex.zentetro.analytics

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Unified analytics helper that combines AnalyticsHelper (Firebase) and AppsflyerAnalyticsHelper (Appsflyer)
 * Provides a single interface for logging events to both analytics platforms
 */
open class UnifiedAnalyticsHelper : KoinComponent {

    /**
     * Koin resolves both helpers lazily through by inject(), on first use rather than at
     * construction. A missing Koin definition therefore shows up as an error on the first log
     * call, not when this class is created.
     */
    private val firebaseAnalytics: AnalyticsHelper by inject()
    private val appsflyerAnalytics: AppsflyerAnalyticsHelper by inject()

    // Auth Events
    fun logSignUpComplete(method: String = "email") {
        // In every method that reaches both helpers, Firebase is called first. If that call
        // throws, the exception propagates and the Appsflyer call is skipped. The method argument
        // reaches only Appsflyer, because the Firebase call takes none.
        firebaseAnalytics.logSignUpComplete()
        appsflyerAnalytics.logSignUpComplete(method)
    }

    fun logSignInComplete() {
        firebaseAnalytics.logSignInComplete()
        appsflyerAnalytics.logSignInComplete()
    }

    fun logContinueAsGuest() {
        firebaseAnalytics.logContinueAsGuest()
        // Appsflyer specific - add if needed
    }

    // Onboarding Events
    fun logOnboardingComplete() {
        firebaseAnalytics.logOnboardingComplete()
        appsflyerAnalytics.logOnboardingComplete()
    }

    /** Guided first-run transcription finished. */
    fun logGuidedTranscriptionComplete() {
        firebaseAnalytics.logGuidedTranscriptionComplete()
        appsflyerAnalytics.logGuidedTranscriptionComplete()
    }

    fun logOnboardingSkip() {
        firebaseAnalytics.logOnboardingSkip()
        // No dedicated skip method is called on the Appsflyer side, so a parameterless custom
        // event named onboarding_skip carries it.
        appsflyerAnalytics.logCustomEvent("onboarding_skip")
    }

    // Chat Events
    fun logMessageSent(isRetry: Boolean = false) {
        firebaseAnalytics.logMessageSent(isRetry)
        appsflyerAnalytics.logMessageSent(isRetry)
    }

    fun logMessageReceived(
        receivedSuccessfully: Boolean,
        promptTokens: Int? = null,
        completionTokens: Int? = null,
        totalTokens: Int? = null
    ) {
        // Token counts go only to Firebase. Appsflyer receives just the success flag, so token
        // usage cannot be read from Appsflyer data.
        firebaseAnalytics.logMessageReceived(receivedSuccessfully, promptTokens, completionTokens, totalTokens)
        appsflyerAnalytics.logMessageReceived(receivedSuccessfully)
    }

    fun logCreateNewConversation() {
        firebaseAnalytics.logCreateNewConversation()
        appsflyerAnalytics.logConversationCreated()
    }

    fun logConversationSelected() {
        firebaseAnalytics.logConversationSelected()
        appsflyerAnalytics.logCustomEvent("conversation_selected")
    }

    // Paywall Events
    fun logPaywallPlanSelected(planId: String, hasFreeTrial: Boolean) {
        firebaseAnalytics.logPaywallPlanSelected(planId, hasFreeTrial)
        // The map keys plan_id and has_free_trial carry the same two values that the Firebase call
        // receives as arguments.
        appsflyerAnalytics.logCustomEvent("paywall_plan_selected", mapOf(
            "plan_id" to planId,
            "has_free_trial" to hasFreeTrial
        ))
    }

    fun logPaywallPurchaseInitiated(planId: String, hasFreeTrial: Boolean, price: Double = 0.0, currency: String = "USD") {
        firebaseAnalytics.logPaywallPurchaseInitiated(planId, hasFreeTrial)
        // Only a strictly positive price takes the revenue path. Example: price 4.99 with currency
        // EUR calls the dedicated Appsflyer method with plan, price and currency. The default
        // price 0.0 falls to the custom event, which carries only plan_id, so hasFreeTrial and
        // currency never reach Appsflyer in that case.
        if (price > 0) {
            appsflyerAnalytics.logPaywallPurchaseInitiated(planId, price, currency)
        } else {
            appsflyerAnalytics.logCustomEvent("paywall_purchase_initiated", mapOf("plan_id" to planId))
        }
    }

    fun logPaywallPurchaseSuccess(
        planId: String,
        planType: String,
        revenue: Double = 0.0,
        currency: String = "USD",
        orderId: String? = null
    ) {
        firebaseAnalytics.logPaywallPurchaseSuccess(planId, planType)
        // This uses the same split as purchase initiation. With revenue 9.99, planId, planType,
        // revenue, currency and orderId go to the dedicated method. With revenue 0.0 or below, a
        // custom event carries only plan_id and plan_type, so currency and orderId are dropped.
        if (revenue > 0) {
            appsflyerAnalytics.logPaywallPurchaseSuccess(planId, planType, revenue, currency, orderId)
        } else {
            appsflyerAnalytics.logCustomEvent("paywall_purchase_success", mapOf(
                "plan_id" to planId,
                "plan_type" to planType
            ))
        }
    }

    fun logPaywallPurchaseError(errorCode: String, errorMessage: String) {
        firebaseAnalytics.logPaywallPurchaseError(errorCode, errorMessage)
        // Both the code and the message text are forwarded unchanged as parameter values, whatever
        // the caller passes.
        appsflyerAnalytics.logCustomEvent("paywall_purchase_error", mapOf(
            "error_code" to errorCode,
            "error_message" to errorMessage
        ))
    }

    // Ad Events
    fun logRewardedAdReward() {
        firebaseAnalytics.logRewardedAdReward()
        appsflyerAnalytics.logRewardedAdReward()
    }

    fun logRewardedAdImpression() {
        firebaseAnalytics.logRewardedAdImpression()
        // The impression goes to Appsflyer as a parameterless custom event named ad_ra_impression,
        // not through a dedicated method.
        appsflyerAnalytics.logCustomEvent("ad_ra_impression")
    }

    // General Events
    fun logButtonClicked(buttonId: String) {
        firebaseAnalytics.logButtonClicked(buttonId)
        appsflyerAnalytics.logCustomEvent("button_clicked", mapOf("button_id" to buttonId))
    }

    fun logHomeTimelineVariant(variant: String) {
        firebaseAnalytics.logHomeTimelineVariant(variant)
        appsflyerAnalytics.logHomeTimelineVariant(variant)
    }

    /** Folder events; these are `open` for overrides. */
    open fun logAddToFolderOpened(source: String) {
        // Because these methods are open, a subclass override that does not call super skips both
        // helpers.
        firebaseAnalytics.logAddToFolderOpened(source)
        appsflyerAnalytics.logCustomEvent("add_to_folder_opened", mapOf("source" to source))
    }

    open fun logAddToFolderApplied(source: String, added: Int, removed: Int, created: Int) {
        firebaseAnalytics.logAddToFolderApplied(source, added, removed, created)
        // Zero counts are still sent. An apply with no changes logs added 0, removed 0 and created
        // 0 under the given source.
        appsflyerAnalytics.logCustomEvent(
            "add_to_folder_applied",
            mapOf(
                "source" to source,
                "added" to added,
                "removed" to removed,
                "created" to created
            )
        )
    }

    open fun logFolderCreated(source: String) {
        firebaseAnalytics.logFolderCreated(source)
        appsflyerAnalytics.logCustomEvent("folder_created", mapOf("source" to source))
    }

    open fun logFolderRenamed() {
        firebaseAnalytics.logFolderRenamed()
        appsflyerAnalytics.logCustomEvent("folder_renamed")
    }

    open fun logFolderDeleted(noteCount: Int) {
        firebaseAnalytics.logFolderDeleted(noteCount)
        // noteCount is forwarded as is, so deleting an empty folder logs note_count 0.
        appsflyerAnalytics.logCustomEvent("folder_deleted", mapOf("note_count" to noteCount))
    }

    open fun logNoteAutoFiled(via: String) {
        firebaseAnalytics.logNoteAutoFiled(via)
        appsflyerAnalytics.logCustomEvent("note_auto_filed", mapOf("via" to via))
    }

    open fun logFolderOpened(noteCountBucket: String) {
        // The caller computes the bucket label, and this method forwards it unchanged to both
        // helpers under note_count_bucket.
        firebaseAnalytics.logFolderOpened(noteCountBucket)
        appsflyerAnalytics.logCustomEvent("folder_opened", mapOf("note_count_bucket" to noteCountBucket))
    }

    fun logMessageCopied() {
        firebaseAnalytics.logMessageCopied()
        appsflyerAnalytics.logCustomEvent("message_copied")
    }

    fun logMessageShared() {
        firebaseAnalytics.logMessageShared()
        appsflyerAnalytics.logCustomEvent("message_shared")
    }

    fun logSearch(searchTerm: String) {
        // Only Appsflyer receives the raw search term. The Firebase-only logNotesSearched further
        // down sends the query length and result count instead.
        appsflyerAnalytics.logSearch(searchTerm)
    }

    // Screen tracking
    fun logScreenView(screenName: String) {
        // Only Firebase receives screen views, so no Appsflyer event records navigation.
        firebaseAnalytics.logScreenView(screenName)
    }

    // User properties
    fun setUserTotalMessages(totalMessages: Int) {
        // Only Firebase receives this, and the caller supplies the running total.
        firebaseAnalytics.setUserTotalMessages(totalMessages)
    }

    // Paywall Dismissed Event
    fun logPaywallDismissed() {
        // The event is built from its name alone and passed to the generic logEvent path, with no
        // dedicated helper method and no parameters supplied here.
        firebaseAnalytics.logEvent(com.peldedex.zentetro.analytics.AnalyticsEvent("paywall_dismissed"))
    }

    // Logged under the paywall_dismissed event name.
    fun logPaywallRestoreInitiated() {
        firebaseAnalytics.logEvent(com.peldedex.zentetro.analytics.AnalyticsEvent("paywall_dismissed"))
    }

    fun logPaywallFreeTrialToggled(enabled: Boolean) {
        // From here through the live surface methods, each call reaches only Firebase. Appsflyer
        // receives nothing for free-trial toggles, winback offers or live surface events.
        firebaseAnalytics.logPaywallFreeTrialToggled(enabled)
    }

    fun logWinbackOfferPurchaseInitiated() {
        firebaseAnalytics.logWinbackOfferPurchaseInitiated()
    }

    fun logWinbackGiftOpenNow() {
        firebaseAnalytics.logWinbackGiftOpenNow()
    }

    fun logWinbackGiftNoThanks() {
        firebaseAnalytics.logWinbackGiftNoThanks()
    }

    fun logLiveSurfaceShown(surface: String, hasTitle: Boolean) {
        firebaseAnalytics.logLiveSurfaceShown(surface, hasTitle)
    }

    fun logLiveSurfaceUnavailable(reason: String) {
        firebaseAnalytics.logLiveSurfaceUnavailable(reason)
    }

    fun logLiveSurfaceAction(surface: String, action: String) {
        firebaseAnalytics.logLiveSurfaceAction(surface, action)
    }

    fun logLiveSurfaceOpened(source: String) {
        firebaseAnalytics.logLiveSurfaceOpened(source)
    }

    // ── Ask your notes ──
    open fun logAskEntryTapped(origin: String, voice: Boolean) {
        // Every Ask method is open and forwards only to Firebase. Arguments whose names end in
        // Bucket are labels the caller has already grouped, and they pass through unchanged.
        firebaseAnalytics.logAskEntryTapped(origin, voice)
    }
    open fun logAskScreenViewed(origin: String, range: String, folderCount: Int, hasThread: Boolean) {
        firebaseAnalytics.logAskScreenViewed(origin, range, folderCount, hasThread)
    }
    open fun logAskSuggestionTapped(index: Int, set: String) {
        firebaseAnalytics.logAskSuggestionTapped(index, set)
    }
    open fun logAskQuestionSent(
        origin: String, range: String, folderCount: Int,
        isFollowUp: Boolean, charsBucket: String, voice: Boolean
    ) {
        // The arguments are passed by position. Swapping two of the same type, such as origin and
        // range or isFollowUp and voice, would still compile, so the order must stay aligned with
        // the helper's parameters.
        firebaseAnalytics.logAskQuestionSent(origin, range, folderCount, isFollowUp, charsBucket, voice)
    }
    open fun logAskAnswerReceived(
        notesRead: Int, notesInScopeBucket: String, truncated: Boolean,
        citations: Int, firstTokenMsBucket: String, replayed: Boolean
    ) {
        // Positional order matters here too. notesInScopeBucket and firstTokenMsBucket are both
        // Strings, and truncated and replayed are both Booleans, so a swap would compile and log
        // under the wrong names.
        firebaseAnalytics.logAskAnswerReceived(
            notesRead, notesInScopeBucket, truncated, citations, firstTokenMsBucket, replayed
        )
    }
    open fun logAskAnswerFailed(code: String) {
        firebaseAnalytics.logAskAnswerFailed(code)
    }
    open fun logAskScopeChanged(range: String, folderCount: Int) {
        firebaseAnalytics.logAskScopeChanged(range, folderCount)
    }
    open fun logAskCitationTapped(n: Int) {
        // n is forwarded as given, with no range check, so any Int the caller passes is logged.
        firebaseAnalytics.logAskCitationTapped(n)
    }
    open fun logAskSourceOpened(position: Int, notePresent: Boolean) {
        firebaseAnalytics.logAskSourceOpened(position, notePresent)
    }
    open fun logAskAnswerCopied() {
        firebaseAnalytics.logAskAnswerCopied()
    }
    open fun logAskFeedback(rating: String) {
        firebaseAnalytics.logAskFeedback(rating)
    }
    open fun logAskHistoryOpened(filtered: Boolean) {
        firebaseAnalytics.logAskHistoryOpened(filtered)
    }
    open fun logAskHistoryThreadOpened(ageDaysBucket: String) {
        firebaseAnalytics.logAskHistoryThreadOpened(ageDaysBucket)
    }
    open fun logAskHistoryThreadDeleted() {
        firebaseAnalytics.logAskHistoryThreadDeleted()
    }
    open fun logAskHistorySearched(resultsBucket: String) {
        firebaseAnalytics.logAskHistorySearched(resultsBucket)
    }
    open fun logAskNewChat(origin: String) {
        firebaseAnalytics.logAskNewChat(origin)
    }
    open fun logAskLimitReached(plan: String, origin: String) {
        firebaseAnalytics.logAskLimitReached(plan, origin)
    }
    open fun logAskUpgradeTapped(origin: String) {
        firebaseAnalytics.logAskUpgradeTapped(origin)
    }
    open fun logAskVoiceResult(success: Boolean) {
        firebaseAnalytics.logAskVoiceResult(success)
    }

    // ── Transcript and search (Firebase only) ──
    open fun logTranscriptLazyFetch(success: Boolean, ms: Long) {
        // ms is a raw Long duration rather than a bucketed label, unlike the Ask timings. It goes
        // to Firebase together with the success flag.
        firebaseAnalytics.logTranscriptLazyFetch(success, ms)
    }
    open fun logNotesSearched(queryLen: Int, results: Int) {
        // Only the query length and result count leave the device through this call, never the
        // query text itself.
        firebaseAnalytics.logNotesSearched(queryLen, results)
    }
}
