/*
 * Picks one notification phase from the recording flags, checking them in priority order.
 */
package com.peldedex.zentetro.platform.record

internal fun selectNotificationPhase(
    userPaused: Boolean,
    interrupted: Boolean,
    finishing: Boolean,
): RecordingNotificationPhase = when {
    // Finishing wins even when the recording is also paused or interrupted.
    finishing -> RecordingNotificationPhase.FINISHING
    // Paused and interrupted together yields PAUSED.
    userPaused -> RecordingNotificationPhase.PAUSED
    interrupted -> RecordingNotificationPhase.INTERRUPTED
    else -> RecordingNotificationPhase.TAKING
}
