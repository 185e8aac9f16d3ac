package com.peldedex.zentetro.platform.speech

import kotlinx.coroutines.flow.Flow

/** Platform speech-to-text surface. */
interface DictationEngine {
    /**
     * Start listening and emit events as [languageTag] speech is recognized.
     * Emits [DictationEvent.Text] partials/finals, [DictationEvent.Level] input
     * levels, and [DictationEvent.Failed] on errors. Cancelling the collector
     * aborts.
     */
    fun listen(languageTag: String): Flow<DictationEvent>

    /**
     * Stop capturing audio and finalize recognition. The caller should keep
     * collecting [listen] to receive the resulting final transcript.
     */
    fun finish()
}
