package com.peldedex.zentetro.presentation.ui.features.sharepeople

import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.analytics.StubAnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.attendee.RecordingAttendeeLocalSource
import com.peldedex.zentetro.data.local.repository.NotePeopleShareRepositoryImpl
import com.peldedex.zentetro.data.local.repository.attendee.RecordingAttendeeRepositoryImpl
import com.peldedex.zentetro.data.local.repository.flags.NoteFeatureFlagsProviderImpl
import com.peldedex.zentetro.data.local.repository.share.NoteAccessRepositoryImpl
import com.peldedex.zentetro.data.remote.attendee.RecordingAttendeesSource
import com.peldedex.zentetro.data.remote.share.people.NotePeopleShareApi
import com.peldedex.zentetro.data.remote.share.sharednotes.NoteAccessApi
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.share.NotePersonShare
import com.peldedex.zentetro.domain.model.share.PersonShareSendOutcome
import com.peldedex.zentetro.domain.model.share.PersonShareSendResult
import com.peldedex.zentetro.domain.model.share.PersonShareSendStatus
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.UserSession
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/**
 * Sharing a note with a person, through the view model the share screen builds, with the app's
 * repositories over an in-memory database; only the backend endpoints are stood in for.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SharePeopleViewModelTest {

    /** The share-people endpoint: remembers who has access and answers each address by [status]. */
    private inner class PeopleApi : NotePeopleShareApi {
        /**
         * The people who currently have access. Send adds to it, revoke removes from it, and list
         * answers it.
         */
        val shares = mutableListOf<NotePersonShare>()
        /**
         * The addresses of each send call, one list per call, in order.
         */
        val sent = mutableListOf<List<String>>()
        /**
         * The answer for each address; every address is accepted unless a test replaces this.
         */
        var status: (String) -> PersonShareSendStatus = { PersonShareSendStatus.SENT }

        override suspend fun send(recordingId: Long, localRecordingId: Int, emails: List<String>): PersonShareSendOutcome {
            sent += emails
            val results = emails.map { email ->
                val s = status(email)
                // Only an accepted address gets a share; any other status comes back with no
                // share.
                val share = if (s == PersonShareSendStatus.SENT) {
                    NotePersonShare("share-$email", email, Clock.System.now(), Clock.System.now(), null).also { shares += it }
                } else {
                    null
                }
                PersonShareSendResult(email, s, share)
            }
            // The outcome carries the full current list, copied so later sends do not change it.
            return PersonShareSendOutcome(results, shares.toList())
        }

        override suspend fun list(localRecordingId: Int): List<NotePersonShare> = shares.toList()

        override suspend fun revoke(shareId: String) {
            // An unknown id removes nothing.
            shares.removeAll { it.id == shareId }
        }
    }

    /** Any other backend interface; none of its calls is expected to matter here. */
    private inline fun <reified T : Any> idle(): T = fake { _, _ -> throw IllegalStateException("offline") }

    private val api = PeopleApi()

    private fun database(): ZenteTroDatabase = inMemoryDatabase()

    private fun viewModel(): SharePeopleViewModel {
        val db = database()
        val session = object : SessionProvider {
            // A signed-in user, "user-1".
            override suspend fun current() = UserSession("user-1", null)
            override fun isAuthenticated() = true
        }
        return SharePeopleViewModel(
            repository = NotePeopleShareRepositoryImpl(api),
            attendeeRepository = RecordingAttendeeRepositoryImpl(idle<RecordingAttendeesSource>(), RecordingAttendeeLocalSource(db), session),
            flagsProvider = NoteFeatureFlagsProviderImpl(db),
            analyticsHelper = StubAnalyticsHelper(),
            args = SharePeopleArgs(localRecordingId = 7, recordingId = 70L, title = "Weekly sync"),
            accessRepository = NoteAccessRepositoryImpl(idle<NoteAccessApi>()),
        )
    }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun sharingWithAPersonSendsTheAddressAndClosesWithTheirName() = runBlocking {
        val vm = viewModel()
        vm.setEvent(SharePeopleContract.Event.OnInputChange("bob@example.com"))
        // One well-formed address is enough to enable sending.
        assertTrue(vm.currentState.canSubmit)
        vm.setEvent(SharePeopleContract.Event.OnSendClick)

        val effect = withTimeout(5_000) { vm.uiEffect.first() }
        // The success effect gives the count shared and who was shared with; without a known name,
        // that is the address.
        assertEquals(SharePeopleContract.Effect.ShowSuccessAndPop(1, "bob@example.com"), effect)
        assertEquals(listOf(listOf("bob@example.com")), api.sent)
        assertEquals(listOf("bob@example.com"), vm.currentState.people.map { it.email })
        // Chips that were sent successfully are cleared.
        assertTrue(vm.currentState.chips.isEmpty())
    }

    @Test
    fun anAddressTheServerRefusesStaysWithItsReasonAndNothingCloses() = runBlocking {
        api.status = { if (it == "me@example.com") PersonShareSendStatus.SELF else PersonShareSendStatus.SENT }
        val vm = viewModel()
        vm.setEvent(SharePeopleContract.Event.OnInputChange("me@example.com, ann@example.com, not-an-address"))
        vm.setEvent(SharePeopleContract.Event.OnSendClick)
        // Wait until a send has happened and submission has ended before reading the state.
        withTimeout(5_000) { while (vm.currentState.isSubmitting || api.sent.isEmpty()) kotlinx.coroutines.delay(10) }

        // The malformed address is never sent; the refused one stays as a chip with its reason.
        assertEquals(listOf(listOf("me@example.com", "ann@example.com")), api.sent)
        val left = vm.currentState.chips.associate { it.email to it.error }
        // Only the refused and the malformed addresses remain as chips. The accepted one is
        // removed once sent.
        assertEquals(setOf("me@example.com", "not-an-address"), left.keys)
        assertNotNull(left["me@example.com"])
        // A refusal shows an info message and leaves the screen open instead of closing it.
        assertNotNull(vm.currentState.infoMessage)
        // Only the accepted address is added to the people with access.
        assertEquals(listOf("ann@example.com"), vm.currentState.people.map { it.email })
    }
}
