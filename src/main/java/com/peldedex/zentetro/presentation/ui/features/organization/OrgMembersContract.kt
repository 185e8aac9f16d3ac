/*
 * Holds the MVI contract for organization members: an immutable state, a closed set of events and
 * a single effect. Each type implements the matching UiState, UiEvent or UiEffect marker
 * interface.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.OrganizationInvite
import com.peldedex.zentetro.domain.model.organization.OrganizationMember
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface OrgMembersContract {

    /**
     * The defaults describe a screen before any data arrives: isLoading starts true, both lists
     * are empty, and no removal or error is pending.
     */
    data class State(
        val orgId: String = "",
        val isLoading: Boolean = true,
        val isCurrentUserOwner: Boolean = false,
        val currentUserId: String? = null,
        val members: List<OrganizationMember> = emptyList(),
        val invites: List<OrganizationInvite> = emptyList(),
        val pendingRemoveMember: OrganizationMember? = null,
        val errorMessage: String? = null
    ) : UiState

    sealed interface Event : UiEvent {
        data object Load : Event
        data object OnInviteFabClick : Event
        /**
         * Carries the whole member object rather than an id, the same type as
         * State.pendingRemoveMember.
         */
        data class OnRemoveMember(val member: OrganizationMember) : Event
        data class ConfirmRemoveMember(val member: OrganizationMember) : Event
        data object DismissRemoveDialog : Event
        data object DismissError : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * This is the only effect. It passes an organization id, which is a String like
         * State.orgId.
         */
        data class NavigateToInvite(val orgId: String) : Effect
    }
}
