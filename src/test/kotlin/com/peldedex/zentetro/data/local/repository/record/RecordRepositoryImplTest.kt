package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.data.local.repository.LabelRepositoryImpl
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApi
import com.peldedex.zentetro.domain.UserSession
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.user.UserRecording
import com.peldedex.zentetro.domain.model.user.UserRecordingIdentity
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.russhwolf.settings.PropertiesSettings
import java.io.ByteArrayInputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.io.path.createTempDirectory
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.testing.offlineRecordRepository
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlin.time.Clock
import kotlinx.datetime.LocalDateTime

class RecordRepositoryImplTest {
    /** For collaborators the text-note path never calls; any call fails the test. */
    private inline fun <reified T : Any> unused(): T = fake { name, _ -> error("unexpected call $name") }

    // No backend runs here and no auth plugin is installed, so nobody is signed in.
    private val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }

    @Test
    fun insertedTextNoteReadsBackWhileSignedOut() = runBlocking {
        val db = inMemoryDatabase()
        val repository = offlineRecordRepository(db, offline, unused(), unused(), unused(), unused())

        val id = repository.insertTextNote(
            fileName = "text_note_2026-01-05T09-30.txt",
            displayName = "Groceries",
            textContent = "milk, eggs",
            dateTime = LocalDateTime(2026, 1, 5, 9, 30),
        ).getOrThrow()!!

        val note = repository.getRecording(id).getOrThrow()!!
        assertEquals("Groceries", note.displayName)
        assertEquals("milk, eggs", note.textContent)
        assertEquals(NoteType.TEXT.type, note.noteType)
        assertEquals(listOf(id), repository.getRecordings().first().map { it.id })
    }

    @Test
    fun aNoteWrittenAfterDeletingTheNewestHasNoneOfItsInsights() = runBlocking {
        val db = inMemoryDatabase()
        val repository = offlineRecordRepository(db, offline, unused(), unused(), unused(), unused())
        val written = LocalDateTime(2026, 1, 5, 9, 30)
        val old = repository.insertTextNote("old.txt", "Old", "locker room", written).getOrThrow()!!
        db.recordingInsightQueries.insertInsight(null, old.toLong(), "summary", "Got to the locker room", written, null)

        repository.deleteRecording(repository.getRecording(old).getOrThrow()!!).getOrThrow()
        val new = repository.insertTextNote("new.txt", "New", "Body without a title.", written).getOrThrow()!!

        // The new note takes the deleted one's id.
        assertEquals(old, new)
        assertEquals(emptyList(), db.recordingInsightQueries.getInsightsByRecordingId(new.toLong()).executeAsList())
    }

    @Test
    fun aSavedTakeIsFiledIntoTheFolderItWasRecordedFor() = runBlocking {
        val db = inMemoryDatabase()
        db.labelQueries.insertLabel(id = 5, name = "Clients", created_at = 0)
        val labels = LabelRepositoryImpl(db, LabelApiImpl(offline), object : GetUserIdUseCase(offline, Dispatchers.IO) {
            override suspend fun block(param: Unit): String? = "user-1"
        })
        val store = FolderFilingStore(PropertiesSettings(java.util.Properties()))
        // The recordings folder lives under user.home and the session's user id: both point at a
        // folder of this test for its run.
        val home = createTempDirectory("filing-home").toFile()
        val savedHome = System.getProperty("user.home")
        val savedUser = UserSession.userId
        System.setProperty("user.home", home.path)
        UserSession.userId = "user-1"
        try {
            val repository = offlineRecordRepository(db, offline, unused(), unused(), unused(), labels, store)
            val take = File(repository.audioRecordingManager.folderPath, "rec_2026.wav")
            val format = AudioFormat(16000f, 16, 1, true, false)
            AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(64000)), format, 32000), AudioFileFormat.Type.WAVE, take)
            // The folder was chosen (record or import from a folder) before anyone was signed in.
            store.captureFor("rec_2026.wav", 5, null)

            val id = repository.registerLocalRecording("rec_2026.wav")!!.localRecordingId
            assertEquals(listOf("Clients"), db.labelQueries.getRecordingLabels(id.toLong()).executeAsList().map { it.name })
            // The choice is used once.
            assertNull(store.consumeFor("rec_2026.wav", null))
        } finally {
            System.setProperty("user.home", savedHome)
            UserSession.userId = savedUser
            home.deleteRecursively()
        }
    }

    @Test
    fun aPolledServerRowBringsItsStatusAndPartialMarkerToTheLocalRow() = runBlocking {
        val db = inMemoryDatabase()
        val signedIn = object : GetUserIdUseCase(offline, Dispatchers.IO) {
            override suspend fun block(param: Unit): String? = "user-1"
        }
        val taken = LocalDateTime(2026, 1, 5, 9, 30)
        // The server transcribed the take to the free plan's cap.
        val server = UserRecording(
            id = 7, fileName = "take.wav", userId = "user-1", localRecordingId = 1, dateTime = taken, duration = 17,
            displayName = null, transcriptionStatus = "Completed", transcriptionProgress = 100,
            transcribedSeconds = 5, partialReason = "free_file_cap",
        )
        val api = fake<UserRecordingsApi> { name, _ ->
            if (name == "getRecordingByLocalId") server else error("unexpected call $name")
        }
        val repository = offlineRecordRepository(db, offline, unused(), unused(), unused(), unused(), getUserId = signedIn, api = api)
        db.recordingQueries.insertRecording(
            1, "take.wav", "take", 17.0, taken, null, "Uploading", 0, "audio", null, 0, false, 7, null, false, null, null,
        )

        repository.refreshRecordingFromRemote(1).getOrThrow()

        val row = repository.getRecording(1).getOrThrow()!!
        assertEquals("Completed", row.transcriptionStatus)
        assertEquals(5L, row.transcribedSeconds)
        assertEquals("free_file_cap", row.partialReason)
    }

    @Test
    fun aLocalNoteMovedOffAServerIdTakesItsChatsAlong() {
        val db = inMemoryDatabase()
        val taken = LocalDateTime(2026, 1, 5, 9, 30)
        db.recordingQueries.insertRecording(
            1, "mine.wav", "mine", 17.0, taken, null, "Uploading", 0, "audio", null, 0, false, null, null, false, null, null,
        )
        db.chatEntityQueries.insertChat("chat-1", null, Clock.System.now(), "1")

        // Another device's recording holds id 1 on the server.
        RecordingIdCoordinator(db, unused()).rekeyLocalOnlyCollisions(
            listOf(UserRecordingIdentity(localRecordingId = 1, fileName = "theirs.wav", dateTime = taken, duration = 5)),
        )

        val moved = db.recordingQueries.getRecordingIdByFileName("mine.wav").executeAsOne()
        assertEquals(listOf("chat-1"), db.chatEntityQueries.getAllChats(moved.toString()).executeAsList().map { it.id })
        assertEquals(emptyList(), db.chatEntityQueries.getAllChats("1").executeAsList())
    }
}
