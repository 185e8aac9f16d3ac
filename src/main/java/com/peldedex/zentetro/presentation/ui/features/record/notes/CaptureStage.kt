package com.peldedex.zentetro.presentation.ui.features.record.notes

/** Phase of a capture, derived from elapsed recording time by [CaptureStagePolicy]. */
enum class CaptureStage {
    /** 0–2s while not paused. */
    CONSENT,
    /** 2–5s, or paused inside the first 5s; Cancel is the primary control. */
    CANCEL_WINDOW,
    /** 5s+. */
    TAKING,
}
