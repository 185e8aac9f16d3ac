package com.peldedex.zentetro.presentation.ui.features.sharedwithme

import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.analytics.StubAnalyticsHelper
import com.peldedex.zentetro.data.local.repository.flags.NoteFeatureFlagsProviderImpl
import com.peldedex.zentetro.data.local.repository.share.SharedWithMeRepositoryImpl
import com.peldedex.zentetro.data.remote.share.sharednotes.SharedNotesApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.share.SharedNoteDetail
import com.peldedex.zentetro.domain.model.share.SharedWithMeNote
import com.peldedex.zentetro.domain.model.share.sharedWithMeNoteId
import com.peldedex.zentetro.platform.share.SharedNoteAudioDirectory
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import okio.FileSystem

/**
 * The other user's side of a share: the "Shared with me" list, through the view model as the app
 * builds it, with the app's repository over an in-memory database; the shared-notes endpoint is
 * stood in for.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SharedWithMeViewModelTest {

    /**
     * A fixed shared-at time lets the listed note be compared with this one by equality.
     */
    private val note = SharedWithMeNote(
        shareId = "share-42",
        title = "Weekly sync",
        sharedByName = "Ann",
        sharedAt = Instant.fromEpochMilliseconds(1_700_000_000_000),
        dateTime = null,
        durationSeconds = 600,
        viewed = false,
    )

    private val api = object : SharedNotesApi {
        // Counts list calls, so a test can assert that nothing was fetched.
        var listed = 0
        override suspend fun list(): List<SharedWithMeNote> = listOf(note).also { listed++ }
        // Opening the detail is not exercised here; a call to it fails the test.
        override suspend fun get(shareId: String): SharedNoteDetail = error("not opened here")
        override suspend fun leave(shareId: String) = Unit
    }

    private fun database(): ZenteTroDatabase = inMemoryDatabase()

    private fun viewModel(sharedWithMeFlag: String?): SharedWithMeViewModel {
        // Each view model gets its own in-memory database, so a flag row never carries over from
        // another test.
        val db = database()
        // The flag row is written only when a value is given. With null, no "sharedWithMeEnabled"
        // key exists at all.
        sharedWithMeFlag?.let { db.appRemoteConfigQueries.insertAppRemoteConfig(null, "sharedWithMeEnabled", it, null) }
        val repository = SharedWithMeRepositoryImpl(
            database = db,
            api = api,
            flagsProvider = NoteFeatureFlagsProviderImpl(db),
            httpClient = HttpClient(CIO),
            fileSystem = FileSystem.SYSTEM,
            // Its own folder: the repository clears this directory on sign-out.
            audioDirectory = SharedNoteAudioDirectory { java.nio.file.Files.createTempDirectory("shared-audio").toString() },
            dispatcher = Dispatchers.Unconfined,
        )
        // The view model starts loading as soon as it is built.
        return SharedWithMeViewModel(repository, StubAnalyticsHelper())
    }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun aNoteSharedWithTheUserIsListedAndOpensAsThatShare() = runBlocking {
        val vm = viewModel(sharedWithMeFlag = "true")
        // Wait both for the note to arrive and for the refresh to finish, so the state read
        // afterwards is final.
        withTimeout(5_000) { while (vm.currentState.notes.isEmpty() || vm.currentState.isRefreshing) delay(10) }

        assertEquals(listOf(note), vm.currentState.notes)
        assertTrue(!vm.currentState.isEmpty)

        vm.setEvent(SharedWithMeContract.Event.OnOpen("share-42"))
        val effect = withTimeout(5_000) { vm.uiEffect.first() }
        // The effect carries the local note id derived from the share id, plus the share id
        // itself.
        assertEquals(SharedWithMeContract.Effect.OpenNote(sharedWithMeNoteId("share-42"), "share-42"), effect)
    }

    @Test
    fun withTheFeatureOffNothingIsFetchedAndTheListIsEmpty() = runBlocking {
        val vm = viewModel(sharedWithMeFlag = null)
        // Wait until loading and refreshing are both over, so a late fetch could not be missed.
        withTimeout(5_000) { while (vm.currentState.isLoading || vm.currentState.isRefreshing) delay(10) }

        // With the flag absent the endpoint is never called, and the list shows its empty state.
        assertEquals(0, api.listed)
        assertTrue(vm.currentState.isEmpty)
    }
}
