package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.platform.SerializedSqliteDriver
import com.peldedex.zentetro.presentation.ui.features.transcript.model.TranscriptSegment
import com.peldedex.zentetro.testing.inMemoryDatabase
import java.io.IOException
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime

/**
 * Editing one transcript line of a note (the job behind OnSaveSegmentText): the edited line is
 * stored in the note's row of a real in-memory database; when the remote save then fails, the
 * outcome tells whether the edit survived locally.
 */
class SegmentEditTest {
    /**
     * One in-memory database for the whole test. storedTranscript reads row 1 of it.
     */
    private val db = inMemoryDatabase(SerializedSqliteDriver(SerializedSqliteDriver.IN_MEMORY_URL))

    private val segments = listOf(
        TranscriptSegment(text = "Hello all", speaker = "Speaker 1", startFormatted = "00:00"),
        TranscriptSegment(text = "We ship friday", speaker = "Speaker 2", startFormatted = "00:04"),
    )

    private fun storedTranscript(): String? =
        db.recordingQueries.getRecording(1).executeAsOne().transcript?.decodeToString()

    @Test
    fun editedLineIsKeptLocallyWhenTheRemoteSaveFails() = runBlocking {
        // The note gets id 1 explicitly, the row that storedTranscript and
        // updateRecordingTranscript use.
        db.recordingQueries.insertRecording(
            1, "standup.wav", "Standup", 12.0, LocalDateTime(2026, 12, 1, 9, 0),
            NoteTextActions.serialise(segments).encodeToByteArray(), "Completed", 0, "audio", null, 100,
            false, 42, null, false, null, null,
        )

        // An unchanged line is no edit at all.
        assertNull(NoteTextActions.editSegment(segments, 1, "We ship friday "))
        // Surrounding spaces are trimmed. Speaker and start time stay as they were.
        val edited = NoteTextActions.editSegment(segments, 1, "  We ship monday ")!!
        assertEquals(TranscriptSegment("We ship monday", "Speaker 2", "00:04"), edited[1])
        val json = NoteTextActions.serialise(edited)

        // The save writes the row and only then reports a remote failure. The outcome comes from
        // comparing what readStored returns with editedJson.
        val kept = NoteTextActions.saveSegmentEdit(
            save = {
                db.recordingQueries.updateRecordingTranscript(json.encodeToByteArray(), 1)
                Result.failure(IOException("offline"))
            },
            readStored = ::storedTranscript,
            editedJson = json,
        )
        assertEquals(SegmentSaveOutcome.REMOTE_FAILED_LOCAL_KEPT, kept)
        // The row holds the edited JSON exactly.
        assertEquals(json, storedTranscript())

        // A save that never reached the row is reported as lost.
        val lost = NoteTextActions.saveSegmentEdit(
            save = { Result.failure(IOException("disk full")) },
            readStored = ::storedTranscript,
            editedJson = NoteTextActions.serialise(segments),
        )
        // The row still holds the Monday edit, so it differs from the original segments passed as
        // editedJson.
        assertEquals(SegmentSaveOutcome.LOCAL_FAILED, lost)
    }
}
