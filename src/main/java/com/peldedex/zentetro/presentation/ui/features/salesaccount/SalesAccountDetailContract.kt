package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Groups the detail screen's state, its inputs and its one-shot outputs.
 */
interface SalesAccountDetailContract {
    /**
     * account is null until loaded, and again after a failed refresh, when errorMessage is set.
     */
    data class State(
        val accountId: String? = null,
        val account: SalesAccount? = null,
        val isLoading: Boolean = false,
        val errorMessage: String? = null
    ) : UiState

    /**
     * Inputs sent from the screen to the view model.
     */
    sealed interface Event : UiEvent {
        data object Refresh : Event
        data object OnEditClick : Event
        data object OnRecordClick : Event
    }

    /**
     * One-shot effects, each handled once by the collector in the detail components.
     */
    sealed interface Effect : UiEffect {
        data class NavigateToEdit(val accountId: String) : Effect
        /** Open the recorder tagged to this account. */
        data class StartRecordingForAccount(val accountId: String) : Effect
        /**
         * message is shown as given; it is not a resource key.
         */
        data class ShowSnack(val message: String) : Effect
    }
}
