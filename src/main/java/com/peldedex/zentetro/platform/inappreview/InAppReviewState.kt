package com.peldedex.zentetro.platform.inappreview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.peldedex.zentetro.platform.rate.RateManager

/**
 * Asks for an app review. The desktop build has no in-app review sheet, so a request goes to
 * [RateManager.openAppStoreRating] and then reports completion.
 */
class InAppReviewState internal constructor(
    private val rateManager: RateManager,
    private val onComplete: () -> Unit,
    private val onError: () -> Unit,
) {
    /** Shows the review prompt; a failure is reported through onError. */
    fun show() {
        runCatching { rateManager.openAppStoreRating() }
            .onSuccess { onComplete() }
            .onFailure { onError() }
    }

    /** Same as [show]. */
    fun requestReview() = show()
}

@Composable
fun rememberInAppReviewState(
    onComplete: () -> Unit = {},
    onError: () -> Unit = {},
): InAppReviewState {
    val currentOnComplete = rememberUpdatedState(onComplete)
    val currentOnError = rememberUpdatedState(onError)
    return remember {
        InAppReviewState(
            rateManager = RateManager(),
            onComplete = { currentOnComplete.value() },
            onError = { currentOnError.value() },
        )
    }
}
