package com.peldedex.zentetro.presentation.ui.features.feedback

import com.peldedex.zentetro.analytics.AnalyticsHelper
import com.peldedex.zentetro.domain.model.feedback.AppFeedbackDraft
import com.peldedex.zentetro.domain.model.feedback.FeedbackRating
import com.peldedex.zentetro.domain.repository.feedback.AppFeedbackRepository
import com.peldedex.zentetro.domain.repository.feedback.ScreenshotProcessor
import com.peldedex.zentetro.platform.network.Konnectivity
import com.peldedex.zentetro.testing.fake
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain

/**
 * Sending feedback needs the backend, so the repository here only notes what it is given: the
 * view model's own rules decide what reaches it.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class FeedbackViewModelTest {

    /**
     * Drafts that reached the repository, in order.
     */
    private val shared = mutableListOf<AppFeedbackDraft>()

    /**
     * The repository fake records the first argument of any call it receives.
     */
    private fun viewModel(online: Boolean = true) = FeedbackViewModel(
        repository = fake<AppFeedbackRepository> { _, args ->
            shared += args[0] as AppFeedbackDraft
            Unit // a suspend function hands its Result back unboxed: success(Unit)
        },
        screenshotProcessor = fake<ScreenshotProcessor>(),
        network = fake<Konnectivity> { name, _ -> if (name == "isConnected") online else error("unexpected $name") },
        analytics = fake<AnalyticsHelper>(),
        newClientId = { "client-1" },
    )

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun withoutARatingNothingIsSentAndWithOneAnEmptyMessageIsSent() {
        val vm = viewModel()
        // Without a rating, Share sends nothing and the phase stays EDITING.
        vm.setEvent(FeedbackContract.Event.Share)
        assertTrue(shared.isEmpty())
        assertEquals(FeedbackContract.Phase.EDITING, vm.currentState.phase)

        vm.setEvent(FeedbackContract.Event.SelectRating(FeedbackRating.GOOD))
        // A whitespace-only message is sent as "".
        vm.setEvent(FeedbackContract.Event.UpdateMessage("   "))
        vm.setEvent(FeedbackContract.Event.Share)

        val draft = shared.single()
        assertEquals(FeedbackRating.GOOD, draft.rating)
        assertEquals("", draft.message)
        assertEquals("client-1", draft.clientId)
        assertEquals(FeedbackContract.Phase.SENT, vm.currentState.phase)
    }

    @Test
    fun offlineSharingShowsTheOfflineErrorAndSendsNothing() {
        // When offline, the share is stopped before the repository: the phase stays EDITING and
        // errorKind is OFFLINE.
        val vm = viewModel(online = false)
        vm.setEvent(FeedbackContract.Event.SelectRating(FeedbackRating.BAD))
        vm.setEvent(FeedbackContract.Event.Share)

        assertTrue(shared.isEmpty())
        assertEquals(FeedbackContract.ErrorKind.OFFLINE, vm.currentState.errorKind)
        assertEquals(FeedbackContract.Phase.EDITING, vm.currentState.phase)
    }
}
