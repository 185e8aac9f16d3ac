package com.peldedex.zentetro.presentation.ui.features.paywall.component

/**
 * One user review shown on the paywall's review pages.
 */
internal data class ReviewData(
	val title: String,
	val username: String,
	val review: String
)
