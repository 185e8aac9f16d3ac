package com.peldedex.zentetro.presentation.ui.features.record.notes

/**
 * Narrow callback surface the presenter uses to reach the recorder and navigation, so it stays a
 * plain class. Implementations own the actual storage / audio / navigation wiring.
 */
interface TakingNotesHost {
    /** Stops the recorder. */
    suspend fun stopRecorder()

    /**
     * Finishes a saved recording of [recordedSeconds] length; [navigateHome] tells whether the screen
     * should navigate home afterwards.
     */
    suspend fun finishSaved(recordedSeconds: Long, navigateHome: Boolean)

    /** Cancel cleanup: discards the recorded audio. */
    suspend fun discardAudio()
}
