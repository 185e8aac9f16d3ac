/*
 * Drives the account screen by turning account events into state changes and one-off navigation
 * effects. At start it launches two collectors: one seeds and then tracks the share-sheet feature
 * flag, and one follows team status. Loading the profile, signing out and deleting the account
 * each run in their own coroutine on screenModelScope, raise isLoading while they work, and set an
 * error dialog when a call throws. A successful deletion reuses the sign-out path, so it clears
 * the saved username and navigates to onboarding the same way.
 */
package com.peldedex.zentetro.presentation.ui.features.account

import com.peldedex.zentetro.domain.model.ErrorDialogContent
import com.peldedex.zentetro.domain.model.flags.NoteFeatureFlagsProvider
import com.peldedex.zentetro.domain.repository.local.account.AccountRepository
import com.peldedex.zentetro.domain.usecase.features.onboarding.SaveUsernameUseCase
import com.peldedex.zentetro.domain.usecase.organization.ObserveTeamStatusUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.onboarding.AuthErrorDialogContentHandler

import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.error_generic_message
import zentetro.composeapp.generated.resources.error_title

class AccountViewModel(
    private val saveUsernameUseCase: SaveUsernameUseCase,
    private val accountRepository: AccountRepository,
    private val observeTeamStatusUseCase: ObserveTeamStatusUseCase,
    private val noteFeatureFlagsProvider: NoteFeatureFlagsProvider,
) : BaseViewModel<AccountContract.Event, AccountContract.State, AccountContract.Effect>(),
    AuthErrorDialogContentHandler {
    init {
        screenModelScope.launch {
            // The flag is read once before collecting updates, so state holds a value before
            // observe() emits anything.
            val seededShareSheetFlag = noteFeatureFlagsProvider.current().shareSheetEnabled
            setState { copy(shareSheetEnabled = seededShareSheetFlag) }
            // collect suspends for as long as the flow runs, so team status is collected in a
            // separate coroutine rather than after this one.
            noteFeatureFlagsProvider.observe().collect(AccountViewModelClosure1x2(this@AccountViewModel))
        }
        screenModelScope.launch {
            observeTeamStatusUseCase().collect(AccountViewModelClosure2x1(this@AccountViewModel))
        }
    }

    override fun createInitialState(): AccountContract.State = AccountContract.State()

    override fun handleEvent(event: AccountContract.Event) {
        when (event) {
            AccountContract.Event.LoadUserInfo -> loadUserInfo()
            AccountContract.Event.SignOut -> {
                // Closing the dialog here hides it at once; signOut() then sets isLoading true
                // again inside its own coroutine.
                setState { copy(isLoading = true, showSignOutConfirmation = false) }
                signOut()
            }

            AccountContract.Event.ClearError -> {
                setState { copy(error = null) }
            }

            is AccountContract.Event.ShowSignOutConfirmation -> {
                setState { copy(showSignOutConfirmation = true) }
            }

            is AccountContract.Event.DismissSignOutConfirmation -> {
                setState { copy(showSignOutConfirmation = false) }
            }

            AccountContract.Event.ShowDeleteAccountConfirmation -> {
                // Showing the dialog always resets the counter to 3, so a dismissed and reopened
                // dialog starts the countdown again.
                setState { copy(showDeleteAccountConfirmation = true, deleteAccountConfirmCounter = 3) }
            }

            AccountContract.Event.DismissDeleteAccountConfirmation -> {
                setState { copy(showDeleteAccountConfirmation = false) }
            }

            AccountContract.Event.ConfirmDeleteAccount -> {
                // Each confirmation counts down; the account is deleted on the last one.
                val currentCounter = currentState.deleteAccountConfirmCounter
                // With the counter at 3, the first confirmation sets it to 2, the second to 1, and
                // the third reaches this else branch and deletes.
                if (currentCounter > 1) {
                    setState { copy(deleteAccountConfirmCounter = currentCounter - 1) }
                } else {
                    deleteAccount()
                }
            }
        }
    }

    private fun loadUserInfo() {
        screenModelScope.launch {
            setState { copy(isLoading = true) }

            try {
                val currentUser = accountRepository.getCurrentUserInfo()

                // When no user is returned, email and name fall back to "-" and the avatar stays
                // null.
                val email = currentUser?.email ?: "-"
                // Metadata values are turned into text with toString(), and trim removes any
                // double-quote characters left at either end of that text.
                val displayName = currentUser?.userMetadata?.get("display_name")?.toString()?.trim('\"') ?: "-"
                val userAvatar = currentUser?.userMetadata?.get("avatar_url")?.toString()?.trim('\"')
                setState {
                    copy(
                        displayName = displayName,
                        email = email,
                        userAvatarUrl = userAvatar,
                        isLoading = false,
                    )
                }
            } catch (e: Exception) {
                Napier.e("Error loading user info: $e")
                // On failure only isLoading is cleared; the fields from any earlier load are kept
                // and no error dialog is set.
                setState { copy(isLoading = false) }
            }
        }
    }

    private fun signOut() {
        screenModelScope.launch {
            setState { copy(isLoading = true) }
            try {
                accountRepository.signOut()
                // Clearing the stored username runs in its own coroutine that is not awaited, so
                // the navigation effect can be sent before it finishes.
                saveUsername("")
                setEffect { AccountContract.Effect.NavigateToOnboarding }
            } catch (e: Exception) {
                Napier.e("Error signing out: $e")
                setState {
                    copy(
                        error =
                            ErrorDialogContent(
                                title = Res.string.error_title,
                                message = Res.string.error_generic_message,
                            ),
                    )
                }
            } finally {
                // Runs after both success and failure, so the spinner never stays on after a
                // sign-out attempt.
                setState { copy(isLoading = false) }
            }
        }
    }

    /**
     * The result is only logged. A failed save never reaches state, and sign-out goes ahead
     * anyway.
     */
    private fun saveUsername(userName: String) {
        screenModelScope.launch {
            val result = saveUsernameUseCase(userName)
            result.onSuccess {
                Napier.d("Username Saved: $userName")
            }
            result.onFailure {
                Napier.d("Error saving username: $userName")
            }
        }
    }

    private fun deleteAccount() {
        screenModelScope.launch {
            setState { copy(isLoading = true) }
            try {
                // Returning early here still runs the finally block, so the dialog closes and
                // loading stops without any error being shown.
                val currentUser = accountRepository.getCurrentUserInfo() ?: return@launch
                val userId = currentUser.id ?: return@launch
                val result = accountRepository.deleteAccount(userId)
                // A null result skips both branches, so nothing happens beyond the cleanup in
                // finally.
                result?.onSuccess {
                    // signOut() launches its own coroutine, which handles its own loading, error
                    // and navigation.
                    signOut()
                }
                result?.onFailure { error ->
                    Napier.e("Error deleting account: ${error.cause}")
                    setState {
                        copy(
                            error =
                                ErrorDialogContent(
                                    title = Res.string.error_title,
                                    message = Res.string.error_generic_message,
                                ),
                        )
                    }
                }
            } catch (e: Exception) {
                Napier.e("Error deleting account: $e")
                setState {
                    copy(
                        error =
                            ErrorDialogContent(
                                title = Res.string.error_title,
                                message = Res.string.error_generic_message,
                            ),
                    )
                }
            } finally {
                // The confirmation dialog is closed whatever the outcome, including the early
                // returns above.
                setState { copy(isLoading = false, showDeleteAccountConfirmation = false) }
            }
        }
    }
}
