package com.peldedex.zentetro.presentation.ui.component.progress

import com.peldedex.zentetro.domain.model.StepState

/** What rememberTranscribeFinishPercent keeps across compositions of one note. */
internal class FinishRun {
    /** The transcribe step's state at the last composition. */
    var previous: StepState? = null

    /** The last percent shown while the step was active. */
    var lastShown: Int? = null
}

/** What rememberSmoothUploadPercent keeps for one upload run. */
internal class UploadRun {
    /** The time estimate when the first byte progress arrived. */
    var baseline: Int? = null

    /** The highest percent shown so far; the display never goes back. */
    var shown: Int = 0
}
