package com.peldedex.zentetro.presentation.ui.features.paywall.component

/**
 * Private to this file, so only code in this file can build or read reviews.
 */
private data class ReviewData(
	val title: String,
	val username: String,
	val review: String
)
