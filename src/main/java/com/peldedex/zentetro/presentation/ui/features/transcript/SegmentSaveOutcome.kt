package com.peldedex.zentetro.presentation.ui.features.transcript

/**
 * Result of persisting one speaker row's edit.
 */
enum class SegmentSaveOutcome {
    SAVED,
    /**
     * The edit is saved on the device but not synced to the server.
     */
    REMOTE_FAILED_LOCAL_KEPT,
    LOCAL_FAILED,
}
