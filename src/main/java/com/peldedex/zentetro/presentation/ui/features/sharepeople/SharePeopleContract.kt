/*
 * Defines the contract for a share-with-people screen as plain data types: a single immutable
 * State to render, the Events sent in, and the one-shot Effect sent back out. State combines the
 * chip and input entry with the people and request lists, each with its own loading, busy and
 * error fields.
 */
package com.peldedex.zentetro.presentation.ui.features.sharepeople

import com.peldedex.zentetro.domain.model.email.EmailChip
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

interface SharePeopleContract {

    /**
     * colorKey falls back to displayName when not given, so two suggestions with the same display
     * name get the same key.
     */
    data class Suggestion(val email: String, val displayName: String, val colorKey: String = displayName)

    /**
     * The defaults mean a PersonUi built from only id, email and viewed counts as sent, not busy
     * and not joined.
     */
    data class PersonUi(
        val id: String,
        val email: String,
        val viewed: Boolean,
        val sent: Boolean = true,
        val busy: Boolean = false,
        val joined: Boolean = false,
    )

    data class RequestUi(
        val id: String,
        val email: String,
        val message: String?,
        val busy: Boolean = false,
    )

    data class State(
        val chips: List<EmailChip> = emptyList(),
        val input: String = "",
        val suggestions: List<Suggestion> = emptyList(),
        val people: List<PersonUi> = emptyList(),
        val isLoadingPeople: Boolean = false,
        val peopleLoadFailed: Boolean = false,
        val peopleErrorMessage: String? = null,
        val isSubmitting: Boolean = false,
        val canSubmit: Boolean = false,
        val infoMessage: String? = null,
        val errorMessage: String? = null,
        val accessSharing: Boolean = false,
        val requests: List<RequestUi> = emptyList(),
        val requestErrorMessage: String? = null,
    ) : UiState {
        /**
         * errorMessage takes priority, so infoMessage appears only while errorMessage is null;
         * with both set, the error is returned.
         */
        val supportingText: String?
            get() = errorMessage ?: infoMessage
    }

    sealed interface Event : UiEvent {
        data class OnInputChange(val value: String) : Event
        data object OnCommitInput : Event
        data class OnRemoveChip(val email: String) : Event
        data class OnAddSuggestion(val email: String) : Event
        data object OnSendClick : Event
        data class OnRemovePerson(val id: String) : Event
        data object OnRetryLoad : Event
        data object DismissError : Event
        data class OnGrantRequest(val id: String) : Event
        data class OnDeclineRequest(val id: String) : Event
    }

    /**
     * Effect has exactly one variant, so a when over it needs only one branch.
     */
    sealed interface Effect : UiEffect {
        data class ShowSuccessAndPop(val count: Int, val firstEmail: String) : Effect
    }
}
