package com.peldedex.zentetro.platform.record

/**
 * Holds no fields, so every instance behaves identically and can be created freely.
 */
class SpeechRecognizerManager {

    // Performs no transcription; neither callback is invoked.
    suspend fun getAudioTranscript(
        recordingName: String?,
        transcriptionProgress: (String) -> Unit,
        transcript: (String) -> Unit,
    ) {
    }
}
