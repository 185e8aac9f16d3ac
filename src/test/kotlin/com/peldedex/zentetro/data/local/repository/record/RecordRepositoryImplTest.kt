package com.peldedex.zentetro.data.local.repository.record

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
import kotlinx.datetime.LocalDateTime

class RecordRepositoryImplTest {
    /** For collaborators the text-note path never calls; any call fails the test. */
    private inline fun <reified T : Any> unused(): T = fake { name, _ -> error("unexpected call $name") }

    @Test
    fun insertedTextNoteReadsBackWhileSignedOut() = runBlocking {
        val db = inMemoryDatabase()
        // No backend runs here and no auth plugin is installed, so nobody is signed in.
        val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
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
}
