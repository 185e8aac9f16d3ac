package com.peldedex.zentetro.presentation.ui.features.paywall.model

/**
 * A null iconName means the feature is shown with no icon.
 */
data class PaywallFeature(
    val text: String,
    val iconName: String? = null // Optional icon name for feature
)
