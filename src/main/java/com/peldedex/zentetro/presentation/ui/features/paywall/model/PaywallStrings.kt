/*
 * Bundles the text the paywall displays into one value, pairing a PaywallFeature list with fixed
 * feature, renewal, legal-link and button labels.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.model

/**
 * Only freeTrialSwitchText and purchaseButtonText are var, so those two can be reassigned on an
 * existing instance; other fields change only through copy().
 */
data class PaywallStrings(
    val paywallTitle: String,
    val paywallSubTitle: String,
    val dynamicFeatures: List<PaywallFeature>, // Dynamic feature list
    val unlimitedTranscriptions : String,
    val unlimitedRecordings : String,
    val generateSummariesInstantly : String,
    val aiPoweredFlashcardsQuizzes : String,
    val multiLanguageSupport : String,
    var freeTrialSwitchText: String,
    val autoRenewableCancelAnytime: String,
    var purchaseButtonText: String,
    val terms: String,
    val privacyPolicy: String,
    val restore: String,
    val cancel: String,
)
