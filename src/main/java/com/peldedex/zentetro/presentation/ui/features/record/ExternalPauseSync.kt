package com.peldedex.zentetro.presentation.ui.features.record

/**
 * Decides how to reconcile RecordingState's paused flag onto the sheet UI model.
 *
 * - paused=true while a recording is in progress → mirror onto the UI (PauseRecording).
 * - paused=false while the UI says paused → resume, but ONLY if actually recording.
 *   The `recordingActive` guard ensures a stale flag from no recording doesn't resume.
 */
fun externalPauseTransition(
    paused: Boolean,
    recordingActive: Boolean,
    state: RecordContract.State,
): ExternalPauseAction = when {
    // Pausing wins over resuming, since the first matching branch is the one returned.
    paused && state.recordingInProgress -> ExternalPauseAction.PauseUi
    // Without recordingActive, a leftover false flag after recording ended would resume the UI.
    !paused && state.recordingPaused && recordingActive -> ExternalPauseAction.ResumeUi
    else -> ExternalPauseAction.None
}

/**
 * Decides whether an external stop signal should finalise a running session:
 * only when collection is no longer active, no finish is already underway, and
 * the UI still shows a recording in progress or paused.
 */
fun externalStopShouldFinalise(
    active: Boolean,
    finishing: Boolean,
    state: RecordContract.State,
): Boolean = !active && !finishing &&
    (state.recordingInProgress || state.recordingPaused)

/**
 * Decides whether a record deeplink should open the record sheet. Deeplinks from
 * the notification or the live activity open it only when recording is not idle
 * or is still active; every other source always opens it.
 */
fun recordDeeplinkShouldOpenSheet(
    source: String,
    recordingIdle: Boolean,
    recordingActive: Boolean,
): Boolean = when (source) {
    "notification", "live_activity" -> !recordingIdle || recordingActive
    else -> true
}
