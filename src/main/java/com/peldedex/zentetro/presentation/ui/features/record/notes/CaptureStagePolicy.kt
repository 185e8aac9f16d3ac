package com.peldedex.zentetro.presentation.ui.features.record.notes

/**
 * Pure derivation of the capture phase from elapsed recording time. The thresholds are named constants.
 */
object CaptureStagePolicy {
    const val CONSENT_END_MILLIS = 2_000L
    const val CANCEL_WINDOW_END_MILLIS = 5_000L

    fun stageFor(recordedMillis: Long, paused: Boolean): CaptureStage = when {
        recordedMillis >= CANCEL_WINDOW_END_MILLIS -> CaptureStage.TAKING
        // Checked after TAKING, so pausing after 5s never returns to the cancel window; a pause at
        // 1s gives CANCEL_WINDOW.
        recordedMillis < CONSENT_END_MILLIS && !paused -> CaptureStage.CONSENT
        // 2–5s, and also any pause inside the first 5s keeps the cancel affordance prominent.
        else -> CaptureStage.CANCEL_WINDOW
    }

    /**
     * Whole seconds only, so 1s maps to CONSENT and 2s to CANCEL_WINDOW.
     */
    fun stageForSeconds(recordedSeconds: Long, paused: Boolean): CaptureStage =
        stageFor(recordedSeconds * 1_000L, paused)

    /** Cancel is the primary control only during the cancel window. */
    fun isCancelPrimary(stage: CaptureStage): Boolean =
        stage == CaptureStage.CANCEL_WINDOW
}
