/*
 * Builds the paywall screen's starting PaywallStrings by resolving each text through Compose
 * Multiplatform resources for the current locale and pairing them with a selector-chosen feature
 * list. The class is a suspending function value that takes a CoroutineScope. Callers invoke it
 * from a coroutine and get back one fully populated PaywallStrings.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall

import com.peldedex.zentetro.presentation.ui.features.paywall.model.PaywallStrings
import com.peldedex.zentetro.presentation.ui.features.paywall.utils.PaywallFeatureSelector
import kotlinx.coroutines.CoroutineScope
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.ai_powered_lecture_insights
import zentetro.composeapp.generated.resources.auto_renewable_cancel_anytime
import zentetro.composeapp.generated.resources.cancel
import zentetro.composeapp.generated.resources.continue_string
import zentetro.composeapp.generated.resources.enable_free_trial
import zentetro.composeapp.generated.resources.generate_summaries_instantly
import zentetro.composeapp.generated.resources.get_unlimited
import zentetro.composeapp.generated.resources.multi_language_support
import zentetro.composeapp.generated.resources.privacy_policy
import zentetro.composeapp.generated.resources.restore
import zentetro.composeapp.generated.resources.settings_subscribe_title
import zentetro.composeapp.generated.resources.terms
import zentetro.composeapp.generated.resources.unlimited_recordings
import zentetro.composeapp.generated.resources.unlimited_transcriptions
import org.jetbrains.compose.resources.getString

// Loads all localized paywall texts, one resource after another, together with the default feature list.
internal class PaywallViewModelCreateInitialStatePaywallStringsClosure : suspend (CoroutineScope) -> PaywallStrings {
    /**
     * Its result depends only on the resource lookups and the feature selector, so repeated calls
     * under the same locale give equal text values.
     */
    override suspend fun invoke(scope: CoroutineScope): PaywallStrings {
        // Null is passed as the preferences argument, so dynamicFeatures is whatever
        // PaywallFeatureSelector returns when no preference is given. It is computed before any
        // string lookup starts.
        val features = PaywallFeatureSelector.selectFeaturesBasedOnPreferences(null)
        // Kotlin evaluates named arguments in written order, so each getString suspends and
        // finishes before the next begins. If any lookup throws, the exception leaves invoke and
        // no partially filled PaywallStrings is returned.
        return PaywallStrings(
            paywallTitle = getString(Res.string.get_unlimited),
            paywallSubTitle = getString(Res.string.settings_subscribe_title),
            dynamicFeatures = features,
            unlimitedTranscriptions = getString(Res.string.unlimited_transcriptions),
            unlimitedRecordings = getString(Res.string.unlimited_recordings),
            generateSummariesInstantly = getString(Res.string.generate_summaries_instantly),
            aiPoweredFlashcardsQuizzes = getString(Res.string.ai_powered_lecture_insights),
            multiLanguageSupport = getString(Res.string.multi_language_support),
            freeTrialSwitchText = getString(Res.string.enable_free_trial),
            autoRenewableCancelAnytime = getString(Res.string.auto_renewable_cancel_anytime),
            purchaseButtonText = getString(Res.string.continue_string),
            terms = getString(Res.string.terms),
            privacyPolicy = getString(Res.string.privacy_policy),
            restore = getString(Res.string.restore),
            cancel = getString(Res.string.cancel),
        )
    }
}
