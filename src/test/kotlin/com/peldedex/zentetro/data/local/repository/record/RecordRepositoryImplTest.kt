package com.peldedex.zentetro.data.local.repository.record

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.S3ApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.download.BackgroundDownloadManager
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.upload.BackgroundUploadManager
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.coroutines.FlowSettings
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.LocalDateTime
import okio.FileSystem

class RecordRepositoryImplTest {
    /** For collaborators the text-note path never calls; any call fails the test. */
    private inline fun <reified T : Any> unused(): T = fake { name, _ -> error("unexpected call $name") }

    @Test
    fun insertedTextNoteReadsBackWhileSignedOut() = runBlocking {
        val db = inMemoryDatabase()
        // No backend runs here and no auth plugin is installed, so nobody is signed in.
        val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }
        val repository = RecordRepositoryImpl(
            audioRecordingManager = AudioRecordingManager(),
            backgroundUploadManager = BackgroundUploadManager(),
            database = db,
            getUserIdUseCase = GetUserIdUseCase(offline, Dispatchers.IO),
            api = UserRecordingsApiImpl(offline, CoroutineScope(Dispatchers.IO)),
            userStatsApi = UserStatsApiImpl(offline),
            settingsRepository = unused<SettingsRepository>(),
            userPreferencesRepository = UserPreferencesRepository(unused<FlowSettings>()),
            analyticsHelper = unused<AnalyticsHelper>(),
            s3Api = S3ApiImpl(HttpClient(OkHttp), FileSystem.SYSTEM, offline),
            backgroundDownloadManager = BackgroundDownloadManager(),
            meetingRecordingContextProvider = MeetingRecordingContextProvider(),
            databaseCleaner = DatabaseCleaner(DatabaseDriverFactory()),
            noteDraftRepository = NoteDraftRepositoryImpl(db),
            folderFilingStore = FolderFilingStore(PropertiesSettings(java.util.Properties())),
            labelRepository = unused<LabelRepository>(),
            labelApi = LabelApiImpl(offline),
        )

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
