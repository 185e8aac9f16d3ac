/*
 * Defines the state, user events and one-shot effects passed between the organization-creation
 * screen and its view model. NavigateBack is the only effect.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface OrgCreateContract {
    /**
     * canSubmit is a stored flag that is not computed from name or isSubmitting, so whatever
     * builds State must set it.
     */
    data class State(
        val name: String = "",
        val isSubmitting: Boolean = false,
        val errorMessage: String? = null,
        val canSubmit: Boolean = false
    ) : UiState

    sealed interface Event : UiEvent {
        data class OnNameChange(val value: String) : Event

        data object OnSubmit : Event

        data object DismissError : Event
    }

    sealed interface Effect : UiEffect {
        data object NavigateBack : Effect
    }
}
