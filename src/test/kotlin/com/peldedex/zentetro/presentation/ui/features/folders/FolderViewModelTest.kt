package com.peldedex.zentetro.presentation.ui.features.folders

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import com.peldedex.zentetro.analytics.UnifiedAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.LabelRepositoryImpl
import com.peldedex.zentetro.domain.repository.local.insight.InsightRepository
import com.peldedex.zentetro.domain.repository.local.label.LabelRepository
import com.peldedex.zentetro.domain.repository.local.record.RecordRepository
import com.peldedex.zentetro.domain.repository.local.setting.SettingsRepository
import com.peldedex.zentetro.domain.repository.local.tips.TipsRepository
import com.peldedex.zentetro.domain.repository.remote.LabelApi
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.ObserveNoteRowsUseCase
import com.peldedex.zentetro.domain.usecase.features.notes.SearchNotesUseCase
import com.peldedex.zentetro.domain.usecase.features.tips.CompleteTipUseCase
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import io.github.jan.supabase.createSupabaseClient
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/**
 * Creating a folder in the folders sheet, then renaming and deleting it from its own screen, on an
 * in-memory database.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class FolderViewModelTest {

    /**
     * The driver is kept so tearDown can close it, which drops the in-memory database.
     */
    private val driver = JdbcSqliteDriver(JdbcSqliteDriver.IN_MEMORY)
    private val database = inMemoryDatabase(driver)
    /**
     * Folder names are read straight from the table, independent of either view model.
     */
    private val labels = database.labelQueries

    /** The app's label repository on the in-memory database; the remote side has no labels. */
    private val labelRepository: LabelRepository = LabelRepositoryImpl(
        database = database,
        labelApi = fake<LabelApi> { name, _ ->
            when (name) {
                "getUserLabels", "getUserRecordingLabels" -> emptyList<Nothing>()
                "createLabel" -> null
                else -> Unit
            }
        },
        getUserIdUseCase = object : GetUserIdUseCase(createSupabaseClient("http://127.0.0.1:9", "anon") {}, Dispatchers.Unconfined) {
            // The user id is fixed at "user-1", so the client pointed at a closed port is never
            // asked for it.
            override suspend fun block(param: Unit): String? = "user-1"
        },
        defaultDispatcher = Dispatchers.Unconfined,
    )

    /**
     * Analytics calls in the order they happen.
     */
    private val logged = mutableListOf<String>()
    private val analytics = object : UnifiedAnalyticsHelper() {
        override fun logFolderCreated(source: String) { logged += "created:$source" }
        override fun logFolderRenamed() { logged += "renamed" }
        override fun logFolderDeleted(noteCount: Int) { logged += "deleted:$noteCount" }
        override fun logFolderOpened(noteCountBucket: String) { logged += "opened:$noteCountBucket" }
    }

    private fun foldersViewModel() = FoldersViewModel(labelRepository, analytics, CompleteTipUseCase(fake<TipsRepository>()))

    /**
     * The record repository has no notes, so the folder's note counts are 0, as in "opened:0" and
     * "deleted:0".
     */
    private fun folderViewModel(labelId: Long) = FolderViewModel(
        labelId = labelId,
        observeNoteRows = ObserveNoteRowsUseCase(
            fake<RecordRepository> { _, _ -> flowOf(emptyList<Nothing>()) },
            labelRepository,
            fake<InsightRepository> { _, _ -> flowOf(emptyMap<Int, String>()) },
        ),
        searchNotes = SearchNotesUseCase(),
        labelRepository = labelRepository,
        settingsRepository = fake<SettingsRepository> { _, _ -> flowOf(null) },
        analyticsHelper = analytics,
    )

    private fun folderNames() = labels.getAllLabels().executeAsList().map { it.name }

    /**
     * This waits up to 5 s for the first state that matches.
     */
    private fun <S> awaitState(vm: com.peldedex.zentetro.presentation.mvi.BaseViewModel<*, S, *>, until: (S) -> Boolean): S
        where S : com.peldedex.zentetro.presentation.mvi.UiState =
        runBlocking { withTimeout(5_000) { vm.uiState.first(until) } }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() {
        Dispatchers.resetMain()
        driver.close()
    }

    @Test
    fun aFolderIsCreatedRenamedAndDeleted() {
        val sheet = foldersViewModel()
        sheet.setEvent(FoldersContract.Event.Show)
        sheet.setEvent(FoldersContract.Event.StartCreate)
        // The name is trimmed and its inner spaces collapsed: "  Client   calls " becomes "Client
        // calls".
        sheet.setEvent(FoldersContract.Event.SubmitName("  Client   calls "))
        // The wait holds until the folder is listed and the name dialog has closed.
        val created = awaitState(sheet) { it.folders.isNotEmpty() && it.nameDialog == null }.folders.single()
        assertEquals("Client calls", created.name)

        val folder = folderViewModel(created.id)
        assertEquals("Client calls", awaitState(folder) { !it.isLoading }.folderName)
        folder.setEvent(FolderContract.Event.StartRename)
        folder.setEvent(FolderContract.Event.Rename("Sales calls"))
        awaitState(folder) { it.folderName == "Sales calls" && !it.editing }
        assertEquals(listOf("Sales calls"), folderNames())
        // What is typed into the folder's search field comes back in the state the field shows.
        folder.setEvent(FolderContract.Event.Search("sal"))
        awaitState(folder) { it.query == "sal" }

        folder.setEvent(FolderContract.Event.RequestDelete)
        folder.setEvent(FolderContract.Event.ConfirmDelete)
        // Confirming the delete sends the screen back, and the table ends up empty.
        assertEquals(FolderContract.Effect.NavigateBack, runBlocking { withTimeout(5_000) { folder.uiEffect.first() } })
        assertEquals(emptyList(), folderNames())
        // The events are logged in order: created from the sheet, opened with 0 notes, renamed,
        // then deleted with 0 notes.
        assertEquals(listOf("created:folders_sheet", "opened:0", "renamed", "deleted:0"), logged)
    }

    @Test
    fun duplicateAndBlankNamesAreRefused() {
        val sheet = foldersViewModel()
        sheet.setEvent(FoldersContract.Event.Show)
        sheet.setEvent(FoldersContract.Event.StartCreate)
        sheet.setEvent(FoldersContract.Event.SubmitName("Projects"))
        awaitState(sheet) { it.folders.size == 1 }
        sheet.setEvent(FoldersContract.Event.StartCreate)
        sheet.setEvent(FoldersContract.Event.SubmitName("Ideas"))
        val ideas = awaitState(sheet) { it.folders.size == 2 }.folders.single { it.name == "Ideas" }

        // The sheet refuses a second "projects", whatever its case.
        sheet.setEvent(FoldersContract.Event.StartCreate)
        // The leading space is trimmed and the case ignored, so this matches "Projects". The
        // dialog stays open with the error.
        sheet.setEvent(FoldersContract.Event.SubmitName(" projects"))
        assertEquals(FoldersContract.NameError.Duplicate, sheet.currentState.nameDialog?.error)

        // The folder screen refuses renaming Ideas to an existing name and ignores a blank one.
        val folder = folderViewModel(ideas.id)
        awaitState(folder) { !it.isLoading }
        folder.setEvent(FolderContract.Event.StartRename)
        folder.setEvent(FolderContract.Event.Rename("PROJECTS"))
        assertEquals(FoldersContract.NameError.Duplicate, folder.currentState.nameError)
        // The error is cleared first, so the null check below reflects only the blank name.
        folder.setEvent(FolderContract.Event.ClearNameError)
        folder.setEvent(FolderContract.Event.Rename("   "))
        // A blank rename raises no error and leaves the rename field open.
        assertNull(folder.currentState.nameError)
        assertEquals(true, folder.currentState.editing)
        // The list is sorted because the query's order is not relied on. Both names are unchanged.
        assertEquals(listOf("Ideas", "Projects"), folderNames().sorted())
    }
}
