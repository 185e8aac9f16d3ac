package com.peldedex.zentetro.platform.detection

/** What [MicrophoneActivityDetector] reports about the microphone. */
sealed interface MicActivity {
    /** No input device is running. */
    data object Idle : MicActivity

    /** An input device has been running since [sinceMillis] (epoch milliseconds). */
    data class InUse(val sinceMillis: Long) : MicActivity
}
