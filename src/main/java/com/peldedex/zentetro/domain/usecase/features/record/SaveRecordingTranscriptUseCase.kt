package com.peldedex.zentetro.domain.usecase.features.record

import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.usecase.base.BaseUseCaseVararg
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Saves text straight onto a recording.
 *
 *  - For a **text note** (`noteType == TEXT`) the text becomes the note's own body rather than
 *    its `transcription`.
 *  - For any other recording, or when the recording can't be loaded, the text is stored as the
 *    `transcription`.
 */
class SaveRecordingTranscriptUseCase(
    private val recordRepository: RecordRepository,
    dispatcher: CoroutineDispatcher,
) : BaseUseCaseVararg<Unit>(dispatcher) {
    override suspend fun block(vararg params: Any?) {
        // Arguments are positional: [0] is the recording id (Int) and [1] is the text (String).
        // Other types throw on the casts.
        require(params.size == 2) { "Two arguments required" }
        val recordingId = params[0] as Int
        val content = params[1] as String
        // A failed lookup is not an error here. It is treated like a non-text recording, so the
        // text still lands in transcription.
        val recording = recordRepository.getRecording(recordingId).getOrNull()
        // noteType holds the raw stored value, so it is compared with NoteType.TEXT.type rather
        // than the enum.
        if (recording == null || recording.noteType != NoteType.TEXT.type) {
            recordRepository.updateRecordingTranscript(recordingId, content)
        } else {
            recordRepository.updateRecordingTextContent(recordingId, content)
        }
    }
}
