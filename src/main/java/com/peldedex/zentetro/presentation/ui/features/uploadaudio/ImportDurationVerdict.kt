package com.peldedex.zentetro.presentation.ui.features.uploadaudio

/**
 * Outcome of the upload-stage duration gate.
 */
sealed interface ImportDurationVerdict {
    /** Under every applicable cap — imports normally. */
    data object Ok : ImportDurationVerdict

    /** Over the free plan's per-import cap. */
    data class OverFreeFileCap(
        val capSeconds: Int,
    ) : ImportDurationVerdict

    /** Over the trial's per-import cap. */
    data class OverTrialFileCap(
        val capSeconds: Int,
    ) : ImportDurationVerdict

    /** The file fits the cap but not what is left of the trial budget. */
    data class OverTrialBudget(
        val remainingSeconds: Int,
    ) : ImportDurationVerdict

    /** Longer than any tier processes — rejected for all plans including Pro. */
    data object OverMaxFileLength : ImportDurationVerdict
}
