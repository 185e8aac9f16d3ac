/*
 * The view model is asked whether a review dialog may show only when the candidate is true, and
 * the enjoyment prompt is requested if it may.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

class RatingDialogPrompt(
    private val viewModel: TranscriptViewModel,
) {
    suspend operator fun invoke(candidate: Boolean) {
        if (candidate && viewModel.shouldShowReviewDialogNow(true)) {
            viewModel.requestEnjoymentPrompt()
        }
    }
}
