/*
 * Runs an organization members screen for one orgId. It loads the current user's id, works out
 * whether that user owns the organization, and fetches members and invites. Removing a member
 * takes two steps: OnRemoveMember only records the member awaiting confirmation, and
 * ConfirmRemoveMember calls the use case and then reloads. Repository and use-case calls run on
 * the IO dispatcher, and each setState is switched to Main.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.MemberStatus
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.domain.usecase.organization.RemoveMemberUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrgMembersViewModel(
    private val organizationRepository: OrganizationRepository,
    private val removeMemberUseCase: RemoveMemberUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val orgId: String,
) : BaseViewModel<OrgMembersContract.Event, OrgMembersContract.State, OrgMembersContract.Effect>() {

    init {
        // orgId is put into state before the first load, so the state carries it from the start.
        setState { copy(orgId = this@OrgMembersViewModel.orgId) }
        load()
    }

    override fun createInitialState() = OrgMembersContract.State()

    override fun handleEvent(event: OrgMembersContract.Event) {
        when (event) {
            OrgMembersContract.Event.Load -> load()
            OrgMembersContract.Event.OnInviteFabClick -> setEffect {
                OrgMembersContract.Effect.NavigateToInvite(orgId)
            }
            is OrgMembersContract.Event.OnRemoveMember -> setState {
                // Nothing is removed here; this only holds the member until the user confirms or
                // dismisses.
                copy(pendingRemoveMember = event.member)
            }
            is OrgMembersContract.Event.ConfirmRemoveMember -> confirmRemove(event.member)
            OrgMembersContract.Event.DismissRemoveDialog -> setState { copy(pendingRemoveMember = null) }
            OrgMembersContract.Event.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    private fun load() {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                setState { copy(isLoading = true) }
            }
            // A failed user-id lookup becomes null rather than stopping the load, and a null id
            // makes isOwner false.
            val currentUserId = getUserIdUseCase(Unit).getOrNull()
            withContext(Dispatchers.Main) { setState { copy(currentUserId = currentUserId) } }
            val org = organizationRepository.getMyOrganization()
            // Ownership comes from getMyOrganization, not from orgId. For example, ownerId "u1"
            // with currentUserId "u1" gives true, and a null organization or null user id gives
            // false.
            val isOwner = org != null && currentUserId != null && org.ownerId == currentUserId

            val result = organizationRepository.listMembers(orgId)
            // On success the result is split into members and invites. On failure the error is
            // logged before switching to Main.
            result.fold(
                onSuccess = { (members, invites) ->
                    // Deactivated members are not shown
                    val activeMembers = members.filter { it.status != MemberStatus.DEACTIVATED }
                    withContext(
                        Dispatchers.Main,
                        OrgMembersViewModelLoadClosure1x2x1(this@OrgMembersViewModel, isOwner, activeMembers, invites),
                    )
                },
                onFailure = { throwable ->
                    Napier.e("OrgMembers load failed", throwable)
                    withContext(
                        Dispatchers.Main,
                        OrgMembersViewModelLoadClosure1x3x1(this@OrgMembersViewModel, throwable),
                    )
                },
            )
        }
    }

    private fun confirmRemove(member: OrganizationMember) {
        // A member without a userId returns early with no state change, so pendingRemoveMember
        // stays set.
        val userId = member.userId ?: return
        screenModelScope.launch(Dispatchers.IO) {
            val result = removeMemberUseCase(orgId, userId)
            result.fold(
                onSuccess = {
                    withContext(Dispatchers.Main) {
                        // After a successful removal the dialog is cleared first, then load()
                        // starts a new coroutine that refreshes the list.
                        setState { copy(pendingRemoveMember = null) }
                    }
                    load()
                },
                onFailure = { throwable ->
                    Napier.e("Remove member failed", throwable)
                    withContext(Dispatchers.Main) {
                        // On failure the dialog also closes. If the throwable has no message,
                        // errorMessage stays null.
                        setState { copy(pendingRemoveMember = null, errorMessage = throwable.message) }
                    }
                },
            )
        }
    }
}
