package com.peldedex.zentetro.presentation.ui.features.home

/**
 * A failed call-import attempt: why it failed and whether it can be retried.
 */
data class CallImportFailure(
    val reason: CallImportFailureReason,
    val canRetry: Boolean,
)
