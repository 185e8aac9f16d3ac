/*
 * Holds one stored composable lambda that shows a five-star UserReviewCard with fixed demo title,
 * username and review text.
 */
package com.peldedex.zentetro.presentation.ui.features.paywall.component

import androidx.compose.runtime.Composable

internal object ComposableSingletons {
  public val lambda_997535407: @Composable (() -> Unit) = @Composable {
    UserReviewCard(title = "That's magic!", username = "DemoUser123", review =
        "It flawlessly transcribes speech without any errors, making my work so much easier. Plus, the translation feature is a lifesaver!",
        rating = 5)
  }
}
