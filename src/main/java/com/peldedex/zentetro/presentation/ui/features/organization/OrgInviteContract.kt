/*
 * Defines the state, user events and one-shot effects passed between the teammate invite screen
 * and its view model.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.model.email.EmailChip
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

// UI contract for the org teammate invite screen.

interface OrgInviteContract {
    /**
     * Every field has a default, so State() is the empty starting form; canSubmit is stored rather
     * than derived here, so any change to chips, input or teamName must also refresh it.
     */
    data class State(
        val orgId: String? = null,
        val needsTeam: Boolean = false,
        val teamName: String = "",
        val teamNameError: String? = null,
        val chips: List<EmailChip> = emptyList(),
        val input: String = "",
        val isSubmitting: Boolean = false,
        val errorMessage: String? = null,
        val infoMessage: String? = null,
        val teamExists: Boolean = false,
        val canSubmit: Boolean = false,
    ) : UiState

    sealed interface Event : UiEvent {
        data class OnInputChange(val value: String) : Event
        data class OnTeamNameChange(val value: String) : Event
        /**
         * A chip is identified only by its email string, so two chips with the same address cannot
         * be told apart by this event.
         */
        data class OnRemoveChip(val email: String) : Event
        data object OnCommitInput : Event
        data object OnSendClick : Event
        data object DismissError : Event
    }

    sealed interface Effect : UiEffect {
        data class ShowSuccessAndPop(val emails: List<String>) : Effect
    }
}
