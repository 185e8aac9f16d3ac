package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.data.local.datasource.organization.OrganizationLocalSource
import com.peldedex.zentetro.data.local.repository.organization.OrganizationRepositoryImpl
import com.peldedex.zentetro.data.remote.organization.OrganizationApi
import com.peldedex.zentetro.domain.model.organization.InviteStatus
import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.organization.RemoveMemberUseCase
import com.peldedex.zentetro.testing.fake
import com.peldedex.zentetro.testing.inMemoryDatabase
import io.github.jan.supabase.createSupabaseClient
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout

/** Manage members, through the view model and the organization repository over an in-memory database. */
@OptIn(ExperimentalCoroutinesApi::class)
class OrgMembersViewModelTest {

    /**
     * A pending invite that expires seven days from now. The test compares it by equality, so the
     * same instance is both served and expected.
     */
    private val invite = OrganizationInvite("inv-1", "org-1", "Acme", "two@example.com", "CODE1", Clock.System.now() + 7.days, InviteStatus.PENDING)

    /** org-list-members answers no members and one pending invite. */
    private val api = fake<OrganizationApi> { name, _ ->
        if (name == "listMembers") Pair(emptyList<OrganizationMember>(), listOf(invite)) else null
    }

    @BeforeTest
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @AfterTest
    fun tearDown() = Dispatchers.resetMain()

    @Test
    fun thePendingInviteTheServerListsIsShown() = runBlocking {
        // Each test builds a fresh in-memory database, so no members or invites are cached from
        // before.
        val repository = OrganizationRepositoryImpl(api, OrganizationLocalSource(inMemoryDatabase())) { "user-1" }
        val vm = OrgMembersViewModel(
            organizationRepository = repository,
            removeMemberUseCase = RemoveMemberUseCase(repository),
            getUserIdUseCase = object : GetUserIdUseCase(createSupabaseClient("http://127.0.0.1:9", "anon") {}, Dispatchers.Unconfined) {
                override suspend fun block(param: Unit): String? = "user-1"
            },
            orgId = "org-1",
        )
        // Loading runs asynchronously, so poll until isLoading clears before reading invites.
        withTimeout(5_000) { while (vm.currentState.isLoading) delay(10) }
        // The invite the server lists is shown unchanged, even when there are no members.
        assertEquals(listOf(invite), vm.currentState.invites)
    }
}
