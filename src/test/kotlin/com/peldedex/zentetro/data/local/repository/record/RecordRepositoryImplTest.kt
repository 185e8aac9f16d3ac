package com.peldedex.zentetro.data.local.repository.record

import app.cash.sqldelight.EnumColumnAdapter
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.DatabaseCleaner
import com.peldedex.zentetro.data.local.repository.UserPreferencesRepository
import com.peldedex.zentetro.data.local.repository.LabelRepositoryImpl
import com.peldedex.zentetro.domain.UserSession
import java.io.ByteArrayInputStream
import java.io.File
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.io.path.createTempDirectory
import kotlin.test.assertNull
import com.peldedex.zentetro.data.local.repository.notes.NoteDraftRepositoryImpl
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.chatRoleAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.idAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.instantAdapter
import com.peldedex.zentetro.data.local.sqldelight.database.adapters.localDateTimeAdapter
import com.peldedex.zentetro.data.remote.LabelApiImpl
import com.peldedex.zentetro.data.remote.S3ApiImpl
import com.peldedex.zentetro.data.remote.UserRecordingsApiImpl
import com.peldedex.zentetro.data.remote.UserStatsApiImpl
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.folder.FolderFilingStore
import com.peldedex.zentetro.domain.model.NoteType
import com.peldedex.zentetro.domain.model.chat.ChatMessageStatus
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.platform.DatabaseDriverFactory
import com.peldedex.zentetro.platform.download.BackgroundDownloadManager
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.platform.record.AudioRecordingManager
import com.peldedex.zentetro.platform.upload.BackgroundUploadManager
import com.russhwolf.settings.PropertiesSettings
import com.russhwolf.settings.coroutines.FlowSettings
import database.ChatEntity
import database.ChatMessageEntity
import database.Recording
import database.RecordingInsight
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.lang.reflect.Proxy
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
    private inline fun <reified T> unused(): T = Proxy.newProxyInstance(
        T::class.java.classLoader, arrayOf(T::class.java),
    ) { _, method, _ -> error("unexpected call ${method.name}") } as T

    private fun database(): ZenteTroDatabase {
        val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
        ZenteTroDatabase.Schema.create(driver)
        return ZenteTroDatabase(
            driver = driver,
            ChatEntityAdapter = ChatEntity.Adapter(createdAtAdapter = instantAdapter),
            ChatMessageEntityAdapter = ChatMessageEntity.Adapter(
                roleAdapter = chatRoleAdapter,
                createdAtAdapter = instantAdapter,
                statusAdapter = EnumColumnAdapter<ChatMessageStatus>(),
            ),
            RecordingAdapter = Recording.Adapter(idAdapter = idAdapter, dateTimeAdapter = localDateTimeAdapter),
            RecordingInsightAdapter = RecordingInsight.Adapter(createdAtAdapter = localDateTimeAdapter),
        )
    }

    // No backend runs here and no auth plugin is installed, so nobody is signed in.
    private val offline = createSupabaseClient("http://127.0.0.1:9", "anon") { install(Postgrest) }

    private fun repository(
        db: ZenteTroDatabase,
        folderFilingStore: FolderFilingStore = FolderFilingStore(PropertiesSettings(java.util.Properties())),
        labelRepository: LabelRepository = unused<LabelRepository>(),
    ) = RecordRepositoryImpl(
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
        folderFilingStore = folderFilingStore,
        labelRepository = labelRepository,
        labelApi = LabelApiImpl(offline),
    )

    @Test
    fun insertedTextNoteReadsBackWhileSignedOut() = runBlocking {
        val repository = repository(database())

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
    fun aSavedTakeIsFiledIntoTheFolderItWasRecordedFor() = runBlocking {
        val db = database()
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
            val repository = repository(db, store, labels)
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
}
