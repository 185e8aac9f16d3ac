package com.peldedex.zentetro.presentation.ui.features.home

/**
 * Reasons a call import can fail.
 */
enum class CallImportFailureReason {
    /**
     * Recorded when the duration is at or under MIN_IMPORT_DURATION_SECONDS.
     */
    TooShort,
    Generic,
}
