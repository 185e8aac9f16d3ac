package com.peldedex.zentetro.platform.record

/**
 * The four phases the system-level recording surface can show.
 */
enum class RecordingNotificationPhase {
    /** Recording in progress. */
    TAKING,
    /** Recording paused by the user. */
    PAUSED,
    /** Recording stopped by a system interruption. */
    INTERRUPTED,
    /** Recording stopped and being finalized. */
    FINISHING,
}
