package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.testing.inMemoryDatabase
import com.peldedex.zentetro.analytics.StubAnalyticsHelper
import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.organization.OrganizationRepositoryImpl
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.data.remote.organization.OrganizationApiException
import com.peldedex.zentetro.database.ZenteTroDatabase
import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.usecase.organization.CreateOrgUseCase
import com.peldedex.zentetro.domain.usecase.organization.InviteMemberUseCase
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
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
 * Creating a team and inviting teammates from the invite screen, through the view model as the
 * app builds it, with the organization repository over an in-memory database. Only the backend's
 * org endpoints are stood in for: they record the calls and answer like the server.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class OrgInviteViewModelTest {

    /**
     * Each backend call is recorded in order, so a test can assert that the team is created before
     * anyone is invited.
     */
    private val calls = mutableListOf<String>()
    /**
     * Set by createOrganization and answered by fetchMyOrganization, so the user has no team until
     * a create call succeeds.
     */
    private var org: Organization? = null

    /** org-create / org-invite as the backend answers them; "me@example.com" is the caller. */
    private val api = Proxy.newProxyInstance(
        OrganizationApi::class.java.classLoader,
        arrayOf(OrganizationApi::class.java),
        InvocationHandler { proxy, method, args ->
            val a = args.orEmpty().dropLast(1) // the continuation of each suspend call
            // Calls are told apart by method name. toString and hashCode get real answers so the
            // proxy can be logged or put in a set; any other call returns Unit.
            when (method.name) {
                "createOrganization" -> {
                    calls += "create ${a[0]}"
                    Organization("org-1", a[0] as String, "team", "user-1", Clock.System.now()).also { org = it }
                }
                "inviteMember" -> {
                    calls += "invite ${a[1]}"
                    // Inviting the caller fails with status 400 and code "self_invite", the way
                    // the server refuses it.
                    if (a[1] == "me@example.com") throw OrganizationApiException("self", 400, "self_invite")
                    OrganizationInvite("inv-${a[1]}", a[0] as String, "team", a[1] as String, "CODE1", Clock.System.now() + 7.days, InviteStatus.PENDING)
                }
                "fetchMyOrganization" -> org
                "listMembers" -> Pair(emptyList<OrganizationMember>(), emptyList<OrganizationInvite>())
                "listPendingInvitesForMe", "fetchSharedRecordings" -> emptyList<Any>()
                "toString" -> "OrganizationApi"
                "hashCode" -> System.identityHashCode(proxy)
                else -> Unit
            }
        },
    ) as OrganizationApi

    private fun database(): ZenteTroDatabase = inMemoryDatabase()

    /**
     * The lambda gives the current user id; "user-1" matches the owner of the org the stub
     * creates.
     */
    private val repository = OrganizationRepositoryImpl(api, OrganizationLocalSource(database())) { "user-1" }

    private fun viewModel(orgId: String?) = OrgInviteViewModel(
        inviteMemberUseCase = InviteMemberUseCase(repository),
        createOrganizationUseCase = CreateOrgUseCase(repository),
        organizationRepository = repository,
        analyticsHelper = StubAnalyticsHelper(),
        args = OrgInviteArgs(orgId),
        profileName = { "Ann Lee" },
        accountEmail = { "ann@example.com" },
    )

    /**
     * Dispatchers.Main is swapped for an unconfined test dispatcher so the view model's coroutines
     * run at once on the test thread. It is reset after each test.
     */
    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun withoutATeamSendingCreatesTheTeamThenInvitesAndCloses() = runBlocking {
        val vm = viewModel(orgId = null)
        // The team name is filled in asynchronously from the profile name, so poll until it is set
        // before reading the state.
        withTimeout(5_000) { while (vm.currentState.teamName.isEmpty()) delay(10) }
        assertTrue(vm.currentState.needsTeam)
        assertTrue(vm.currentState.teamName.startsWith("Ann"), vm.currentState.teamName)

        vm.setEvent(OrgInviteContract.Event.OnInputChange("bob@example.com"))
        vm.setEvent(OrgInviteContract.Event.OnSendClick)

        val effect = withTimeout(5_000) { vm.uiEffect.first() }
        assertEquals(OrgInviteContract.Effect.ShowSuccessAndPop(listOf("bob@example.com")), effect)
        // The create call carries the very team name shown in the state, and it must come before
        // the invite.
        assertEquals(listOf("create ${vm.currentState.teamName}", "invite bob@example.com"), calls)
        // The new team is the user's team from now on.
        assertEquals("org-1", repository.getMyOrganization()?.id)
    }

    @Test
    fun invitingYourselfKeepsTheAddressWithTheSelfInviteReason() = runBlocking {
        val vm = viewModel(orgId = "org-1")
        vm.setEvent(OrgInviteContract.Event.OnInputChange("me@example.com"))
        vm.setEvent(OrgInviteContract.Event.OnSendClick)
        // The calls.isEmpty() check keeps the wait from ending early: before sending starts,
        // isSubmitting is still false.
        withTimeout(5_000) { while (calls.isEmpty() || vm.currentState.isSubmitting) delay(10) }

        assertEquals(listOf("invite me@example.com"), calls)
        val chip = vm.currentState.chips.single()
        assertEquals("me@example.com", chip.email)
        assertNotNull(chip.error)
        assertNotNull(vm.currentState.infoMessage)
        // A self-invite is reported as information beside the chip, not as a screen error.
        assertNull(vm.currentState.errorMessage)
    }
}
