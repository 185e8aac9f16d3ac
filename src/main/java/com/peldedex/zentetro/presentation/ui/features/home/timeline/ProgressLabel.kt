package com.peldedex.zentetro.presentation.ui.features.home.timeline

/**
 * Progress label for a recording that is still being processed.
 */
sealed interface ProgressLabel {
    /**
     * A null percent means no progress figure is known yet; the label still shows the stage.
     */
    data class Uploading(val percent: Int?) : ProgressLabel
    data object Processing : ProgressLabel
    data class Transcribing(val percent: Int?) : ProgressLabel
    data object WritingSummary : ProgressLabel
}
