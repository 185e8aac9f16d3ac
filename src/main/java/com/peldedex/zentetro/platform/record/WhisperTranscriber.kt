/*
 * Declares transcription of a named recording, delivering progress and transcript text through
 * callbacks instead of a return value.
 */
package com.peldedex.zentetro.platform.record

interface WhisperTranscriber {
    suspend fun getAudioTranscript(
        recordingId: Int = 0,
        recordingName: String?,
        includeTimeStamp: Boolean,
        transcriptionProgress: (String) -> Unit,
        transcript: (String) -> Unit
    )
    fun recordingExists(recordingName: String): Boolean
}
