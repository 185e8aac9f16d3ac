package com.peldedex.zentetro.presentation.ui.features.calendar

import com.peldedex.zentetro.domain.model.calendar.CalendarProvider
import com.peldedex.zentetro.domain.model.calendar.ConnectedCalendar
import com.peldedex.zentetro.domain.model.google.GoogleCalendarConnection
import com.peldedex.zentetro.domain.model.calendar.CurrentCalendarEvent
import com.peldedex.zentetro.domain.model.outlook.OutlookConnection
import com.peldedex.zentetro.domain.model.outlook.UpcomingCalendarEvent
import com.peldedex.zentetro.domain.repository.remote.CalendarEventApi
import com.peldedex.zentetro.domain.repository.remote.GoogleCalendarConnectionApi
import com.peldedex.zentetro.domain.repository.remote.OutlookConnectionApi
import com.peldedex.zentetro.domain.usecase.calendar.GetConnectedCalendarsUseCase
import com.peldedex.zentetro.domain.usecase.google.ConnectGoogleCalendarUseCase
import com.peldedex.zentetro.domain.usecase.google.PollGoogleCalendarConnectionUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ConnectOutlookUseCase
import com.peldedex.zentetro.domain.usecase.outlook.ListUpcomingCalendarEventsUseCase
import com.peldedex.zentetro.domain.usecase.outlook.PollOutlookConnectionUseCase
import com.peldedex.zentetro.presentation.ui.features.outlook.SessionProvider
import com.peldedex.zentetro.presentation.ui.features.outlook.UserSession
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.hours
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

/**
 * Connecting a calendar, through the view model as the app builds it with the app's use cases;
 * only the backend's connection and events endpoints are stood in for. The browser step is the
 * user's: the test reports it back the way the screen does.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class CalendarViewModelTest {

    /**
     * The meeting starts two hours after the test begins, so it lies in the future.
     */
    private val meeting = UpcomingCalendarEvent("ev-1", "Pipeline review", Clock.System.now() + 2.hours, "Acme")

    /** google-authorize-url / integration_connections: the grant becomes active once [granted]. */
    private inner class Google : GoogleCalendarConnectionApi {
        // The test flips this to stand for the user finishing the provider's consent page.
        var granted = false
        val started = mutableListOf<String>()
        override suspend fun getCurrent(userId: String) =
            if (granted) GoogleCalendarConnection("g-1", "active", "ann@example.com") else null
        override suspend fun startConnect(userId: String, organizationId: String?): String {
            started += userId
            // The state carries the user id, so the expected URL proves the session's id reached
            // startConnect.
            return "https://accounts.example/authorize?state=$userId"
        }
        override suspend fun disconnect(userId: String, organizationId: String?) { granted = false }
    }

    private val google = Google()
    /**
     * Outlook is never connected, so only Google can show up as connected.
     */
    private val outlook = object : OutlookConnectionApi {
        override suspend fun getCurrent(userId: String): OutlookConnection? = null
        override suspend fun startConnect(userId: String, organizationId: String?) = "https://login.example/authorize"
        override suspend fun disconnect(userId: String, organizationId: String?) = Unit
    }
    private val events = object : CalendarEventApi {
        // The limit is ignored; the one meeting is always returned.
        override suspend fun listUpcoming(orgId: String?, userId: String, limit: Int) = listOf(meeting)
        override suspend fun currentEvent(userId: String, now: Instant): CurrentCalendarEvent? = null
    }
    private val session = object : SessionProvider {
        override suspend fun current() = UserSession("user-1", null)
        override fun isAuthenticated() = true
    }

    /**
     * With 5,000 ms the poll has time to see the grant. A value of 0 ends the poll without waiting
     * for a grant that never comes.
     */
    private fun viewModel(pollTimeoutMs: Long = 5_000) = CalendarViewModel(
        connectGoogle = ConnectGoogleCalendarUseCase(google),
        connectOutlook = ConnectOutlookUseCase(outlook),
        pollGoogle = PollGoogleCalendarConnectionUseCase(google),
        pollOutlook = PollOutlookConnectionUseCase(outlook),
        getConnected = GetConnectedCalendarsUseCase(google, outlook),
        listUpcoming = ListUpcomingCalendarEventsUseCase(events),
        sessionProvider = session,
        googleApi = google,
        outlookApi = outlook,
        pollTimeoutMs = pollTimeoutMs,
    )

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun connectingGoogleOpensItsSignInAndThenShowsTheCalendarAndNextMeeting(): Unit = runBlocking {
        val vm = viewModel()
        // The first load is asynchronous, so hasLoaded is polled every 10 ms for up to 5 s.
        withTimeout(5_000) { while (!vm.currentState.hasLoaded) delay(10) }
        assertTrue(vm.currentState.connected.isEmpty())

        vm.setEvent(CalendarContract.Event.OnConnectClicked(CalendarProvider.GOOGLE))
        val effect = withTimeout(5_000) { vm.uiEffect.first() }
        assertEquals(CalendarContract.Effect.LaunchOAuthBrowser("https://accounts.example/authorize?state=user-1"), effect)

        // The grant is set before the browser is reported open, so the poll that follows finds it.
        google.granted = true // the user finished the provider's consent page
        vm.setEvent(CalendarContract.Event.OnOAuthBrowserOpened)
        // connectingProvider goes back to null when the connect attempt ends.
        withTimeout(5_000) { while (vm.currentState.connectingProvider != null) delay(10) }

        assertEquals(listOf(ConnectedCalendar(CalendarProvider.GOOGLE, "ann@example.com")), vm.currentState.connected)
        assertEquals(listOf(meeting), vm.currentState.upcomingEvents)
        assertNull(vm.currentState.error)
    }

    @Test
    fun aGrantThatNeverArrivesEndsTheConnectWithAnError(): Unit = runBlocking {
        val vm = viewModel(pollTimeoutMs = 0)
        withTimeout(5_000) { while (!vm.currentState.hasLoaded) delay(10) }
        vm.setEvent(CalendarContract.Event.OnConnectClicked(CalendarProvider.GOOGLE))
        withTimeout(5_000) { vm.uiEffect.first() }
        vm.setEvent(CalendarContract.Event.OnOAuthBrowserOpened)
        // The allowance is longer here because the attempt must run through to its failure.
        withTimeout(10_000) { while (vm.currentState.connectingProvider != null) delay(10) }

        assertTrue(vm.currentState.connected.isEmpty())
        assertNotNull(vm.currentState.error)
    }
}
