package com.peldedex.zentetro.presentation.ui.features.paywall.utils

/**
 * Minute values shown on the trial paywall.
 */
data class TrialPaywallNumbers(
    val trialFileMinutes: Int,
    val trialMinutesLeft: Int,
    val proFileMinutes: Int,
    val proMonthlyMinutes: Int,
)
