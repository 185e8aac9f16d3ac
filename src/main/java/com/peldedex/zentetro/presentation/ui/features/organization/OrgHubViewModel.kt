/*
 * Drives the organization hub screen. On creation it starts three concurrent jobs: one tracks the
 * pending-invite count, one resolves the signed-in user's id, and one loads the user's
 * organization. Each job writes its result into the shared screen state on the main dispatcher. UI
 * events either emit one-shot navigation effects, toggle the leave dialog, or start the leave
 * flow. Repository and use-case calls run on the IO dispatcher. refresh works out the user's role
 * by comparing the user id with the organization's owner id, and counts members through a separate
 * list call.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.model.organization.OrgRole
import com.peldedex.zentetro.domain.repository.organization.OrganizationRepository
import com.peldedex.zentetro.domain.usecase.features.account.GetUserIdUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import io.github.aakira.napier.Napier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrgHubViewModel(
    private val organizationRepository: OrganizationRepository,
    private val organizationBootstrapper: OrganizationBootstrapper,
    private val getUserIdUseCase: GetUserIdUseCase,
) : BaseViewModel<OrgHubContract.Event, OrgHubContract.State, OrgHubContract.Effect>() {

    /**
     * These three calls only launch coroutines, so they run concurrently. refresh can read state
     * before loadCurrentUserId has stored an id, which is why refresh looks up the id itself when
     * the state still holds none.
     */
    init {
        observePendingInvites()
        loadCurrentUserId()
        refresh()
    }

    override fun createInitialState(): OrgHubContract.State = OrgHubContract.State()

    override fun handleEvent(event: OrgHubContract.Event) {
        when (event) {
            OrgHubContract.Event.Refresh -> refresh()
            OrgHubContract.Event.OnCreateClick ->
                setEffect { OrgHubContract.Effect.NavigateToCreate }

            // With no organization loaded there is no id to pass, so the click is ignored and no
            // effect is emitted; the members click below behaves the same way.
            OrgHubContract.Event.OnInviteClick -> currentState.organization?.id?.let { orgId ->
                setEffect { OrgHubContract.Effect.NavigateToInvite(orgId) }
            }

            OrgHubContract.Event.OnManageMembersClick -> currentState.organization?.id
                ?.let { orgId ->
                    setEffect { OrgHubContract.Effect.NavigateToMembers(orgId) }
                }

            OrgHubContract.Event.OnLeaveClick ->
                setState { copy(showLeaveDialog = true) }

            OrgHubContract.Event.DismissLeaveDialog ->
                setState { copy(showLeaveDialog = false) }

            OrgHubContract.Event.ConfirmLeave -> leave()

            OrgHubContract.Event.OnEnterInviteCodeClick ->
                setEffect { OrgHubContract.Effect.NavigateToEnterInviteCode }
        }
    }

    private fun leave() {
        val orgId = currentState.organization?.id ?: return
        // A second confirm while a leave is in flight does nothing, because isLeaving is set on
        // the next line before the IO job starts.
        if (currentState.isLeaving) return
        setState { copy(showLeaveDialog = false, isLeaving = true, errorMessage = null) }
        screenModelScope.launch(Dispatchers.IO) {
            val result = organizationRepository.leaveOrganization(orgId)
            // Best-effort; a failure here must not fail the leave.
            runCatching { organizationBootstrapper.refreshPendingInvites() }
            // The leave result is passed to OrgHubViewModelLeaveClosure2x2 and run on the main
            // dispatcher, after the invite refresh has finished or failed.
            withContext(Dispatchers.Main, OrgHubViewModelLeaveClosure2x2(this@OrgHubViewModel, result))
        }
    }

    private fun loadCurrentUserId() {
        screenModelScope.launch(Dispatchers.IO) {
            // A failed lookup leaves currentUserId null instead of setting an error.
            val id = getUserIdUseCase(Unit).getOrNull()
            withContext(Dispatchers.Main) {
                setState { copy(currentUserId = id) }
            }
        }
    }

    private fun observePendingInvites() {
        screenModelScope.launch(Dispatchers.IO) {
            // Each emission replaces the count with the size of the latest invite list, so an
            // empty list shows zero.
            organizationBootstrapper.pendingInvites.collect { invites ->
                withContext(Dispatchers.Main) {
                    setState { copy(pendingInvitesCount = invites.size) }
                }
            }
        }
    }

    fun refresh() {
        screenModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                setState { copy(isLoading = true, errorMessage = null) }
            }
            try {
                val myOrg = organizationRepository.getMyOrganization()
                // Having no organization is not treated as an error: role is cleared and the
                // member count is reset to 0.
                if (myOrg == null) {
                    withContext(Dispatchers.Main) {
                        setState {
                            copy(
                                isLoading = false,
                                organization = null,
                                role = null,
                                membersCount = 0,
                            )
                        }
                    }
                    return@launch
                }
                // Prefer the id already in state, and fall back to a fresh lookup if
                // loadCurrentUserId has not finished yet.
                val myUserId = currentState.currentUserId
                    ?: getUserIdUseCase(Unit).getOrNull()
                val myRole = when {
                    // For example, user id "u1" with ownerId "u1" gives OWNER, while an unresolved
                    // (null) user id always gives MEMBER.
                    myUserId != null && myUserId == myOrg.ownerId -> OrgRole.OWNER
                    else -> OrgRole.MEMBER
                }
                val membersResponse = organizationRepository.listMembers(myOrg.id)
                // Only the first element of the returned pair is counted, so three members gives
                // 3. A failed member list gives 0 and does not fail the refresh.
                val memberCount = membersResponse.getOrNull()?.first?.size ?: 0
                withContext(Dispatchers.Main) {
                    setState {
                        copy(
                            organization = myOrg,
                            membersCount = memberCount,
                            role = myRole,
                            currentUserId = myUserId,
                            isLoading = false,
                            errorMessage = null,
                        )
                    }
                }
            } catch (e: Exception) {
                // Any exception from the calls above ends loading and shows the exception's
                // message, which may be null.
                Napier.e("OrgHub refresh failed", e)
                withContext(Dispatchers.Main) {
                    setState {
                        copy(isLoading = false, errorMessage = e.message)
                    }
                }
            }
        }
    }
}
