/*
 * Defines the invite-code screen's contract: State holds the typed code and submission status,
 * Event carries user actions to the view model, and Effect carries one-off outcomes back to the
 * UI.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface EnterInviteCodeContract {
    /**
     * A non-null switchPrompt holds the AlreadyInTeam problem behind the switch-team dialog.
     */
    data class State(
        val code: String = "",
        val isSubmitting: Boolean = false,
        val errorMessage: String? = null,
        val canSubmit: Boolean = false,
        val switchPrompt: InviteAcceptProblem.AlreadyInTeam? = null,
    ) : UiState

    sealed interface Event : UiEvent {
        data class OnCodeChange(val value: String) : Event

        data object OnSubmit : Event

        data object DismissError : Event

        // El usuario aceptó dejar su equipo actual.
        data object ConfirmSwitchTeam : Event

        // El usuario canceló el diálogo de cambio de equipo.
        data object DismissSwitchTeam : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * Carries the organization name so the screen can show it in its success message before
         * navigating.
         */
        data class JoinedAndNavigate(val orgName: String) : Effect
    }
}
