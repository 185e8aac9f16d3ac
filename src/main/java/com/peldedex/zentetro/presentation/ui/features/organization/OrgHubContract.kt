/*
 * Declares the MVI contract for the organization hub: Event values flow from the UI to the view
 * model, which exposes one immutable State to render and emits one-shot Effect values for
 * navigation.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.organization.OrgRole
import com.peldedex.zentetro.domain.model.organization.Organization
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/** Contract del Home de Organización: organización actual del usuario y acciones (crear/invitar/miembros/salir/unirse con código). */
interface OrgHubContract {

    sealed interface Event : UiEvent {
        data object Refresh : Event
        data object OnCreateClick : Event
        data object OnInviteClick : Event
        data object OnManageMembersClick : Event
        data object OnLeaveClick : Event
        data object DismissLeaveDialog : Event
        data object ConfirmLeave : Event
        data object OnEnterInviteCodeClick : Event
    }

    /**
     * Defaults give the first State: loading is true, organization and role are null and both
     * counts are zero.
     */
    data class State(
        val isLoading: Boolean = true,
        val currentUserId: String? = null,
        val organization: Organization? = null,
        val membersCount: Int = 0,
        val pendingInvitesCount: Int = 0,
        val role: OrgRole? = null,
        val showLeaveDialog: Boolean = false,
        val isLeaving: Boolean = false,
        val errorMessage: String? = null,
    ) : UiState

    sealed interface Effect : UiEffect {
        data object NavigateToCreate : Effect
        /**
         * Only the invite and members effects carry orgId, because their destination screens are
         * built with it; the other effects need no data.
         */
        data class NavigateToInvite(val orgId: String) : Effect
        data class NavigateToMembers(val orgId: String) : Effect
        data object NavigateToEnterInviteCode : Effect
    }
}
