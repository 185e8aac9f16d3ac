/*
 * Holds the state, user events and effects for a screen that edits a sales account's name, domain,
 * industry and notes, and that can submit or delete it. Events carry user input and actions, State
 * describes what is shown, and Effect covers navigation back and snack messages.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

internal interface SalesAccountEditContract {
    /**
     * With the defaults the form is empty, nothing is loading, submitting or deleting, no dialog
     * is shown and canSubmit is false.
     */
    data class State(
        val accountId: String? = null,
        val name: String = "",
        val domain: String = "",
        val industry: String = "",
        val notes: String = "",
        val isLoading: Boolean = false,
        val isSubmitting: Boolean = false,
        val isDeleting: Boolean = false,
        val showDeleteDialog: Boolean = false,
        val canSubmit: Boolean = false,
        val errorMessage: String? = null
    ) : UiState

    sealed interface Event : UiEvent {
        /**
         * Each field-change event carries the field's whole new text.
         */
        data class OnNameChange(val value: String) : Event
        data class OnDomainChange(val value: String) : Event
        data class OnIndustryChange(val value: String) : Event
        data class OnNotesChange(val value: String) : Event
        data object OnSubmit : Event
        data object OnDeleteClick : Event
        data object OnConfirmDelete : Event
        data object OnDismissDeleteDialog : Event
    }

    sealed interface Effect : UiEffect {
        /**
         * The id here is non-null, while State.accountId may be null.
         */
        data class NavigateBackWithId(val accountId: String) : Effect
        data object NavigateBackAfterDelete : Effect
        data class ShowSnack(val message: String) : Effect
    }
}
