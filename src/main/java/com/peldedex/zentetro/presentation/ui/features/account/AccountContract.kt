/*
 * Nests the Account screen's state, input events and output effects in one interface, each marked
 * with the shared MVI marker type. State is an immutable snapshot with a default for every field,
 * and Event and Effect are sealed so that handlers can match every case.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.organization.TeamStatus
import com.peldedex.zentetro.presentation.mvi.UiEffect
import com.peldedex.zentetro.presentation.mvi.UiEvent
import com.peldedex.zentetro.presentation.mvi.UiState

/**
 * Mọi thứ liên quan đến MVI của màn Account gom lại 1 chỗ.
 */
interface AccountContract {

    /**
     * Because every field has a default, State() is the starting screen, with the delete counter
     * at 3 and the team status Unknown.
     */
    data class State(
        val displayName: String = "",
        val email: String = "",
        val userAvatarUrl: String? = null,
        val isLoading: Boolean = false,
        val error: ErrorDialogContent? = null,
        val showSignOutConfirmation: Boolean = false,
        val showDeleteAccountConfirmation: Boolean = false,
        val deleteAccountConfirmCounter: Int = 3,
        val teamStatus: TeamStatus = TeamStatus.Unknown,
        val shareSheetEnabled: Boolean = false,
    ) : UiState

    sealed interface Event : UiEvent {
        data object LoadUserInfo : Event
        data object SignOut : Event
        data object ClearError : Event
        data object ShowSignOutConfirmation : Event
        data object DismissSignOutConfirmation : Event
        data object ShowDeleteAccountConfirmation : Event
        data object DismissDeleteAccountConfirmation : Event
        data object ConfirmDeleteAccount : Event
    }

    sealed interface Effect : UiEffect {
        data object NavigateBack : Effect
        data object NavigateToOnboarding : Effect
        /**
         * Only these two effects carry data, so they are data classes instead of data objects.
         */
        data class ShowSuccess(val message: String) : Effect
        data class ShowError(val message: String) : Effect
    }
}
