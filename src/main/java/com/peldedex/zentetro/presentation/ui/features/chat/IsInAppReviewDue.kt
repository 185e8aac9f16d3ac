package com.peldedex.zentetro.presentation.ui.features.chat

// The review prompt is due once at least three messages exist and it has not been shown yet.
internal fun isInAppReviewDue(numberOfMessages: Long, inAppReviewShown: Boolean) =
    numberOfMessages >= 3 && !inAppReviewShown
