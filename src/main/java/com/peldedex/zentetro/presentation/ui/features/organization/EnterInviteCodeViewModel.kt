/*
 * Drives the invite-code entry screen: typed text is normalized into a fixed-length code, and
 * submitting calls the accept-invite use case on the IO dispatcher. Each state change and effect
 * is posted back on Main. Success refreshes pending invites and emits a navigation effect. An
 * AlreadyInTeam failure on a first attempt opens a switch-team prompt, and confirming it retries
 * with switchTeam set to true. Every other failure becomes a localized error message.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.account.OrganizationBootstrapper
import com.peldedex.zentetro.domain.usecase.organization.AcceptInviteUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_enter_invite_error_format
import zentetro.composeapp.generated.resources.org_enter_invite_error_generic
import zentetro.composeapp.generated.resources.org_enter_invite_error_not_found
import zentetro.composeapp.generated.resources.org_invite_error_expired

class EnterInviteCodeViewModel(
    private val acceptInviteUseCase: AcceptInviteUseCase,
    private val organizationBootstrapper: OrganizationBootstrapper,
) : BaseViewModel<EnterInviteCodeContract.Event, EnterInviteCodeContract.State, EnterInviteCodeContract.Effect>() {

    override fun createInitialState(): EnterInviteCodeContract.State = EnterInviteCodeContract.State()

    override fun handleEvent(event: EnterInviteCodeContract.Event) {
        when (event) {
            is EnterInviteCodeContract.Event.OnCodeChange -> setState {
                // Input is uppercased, stripped of non-alphanumerics, then truncated, so "ab-12
                // cd34xyz" becomes "AB12CD34".
                val clean = event.value
                    .uppercase()
                    .filter(Char::isLetterOrDigit)
                    .take(CODE_LEN)
                copy(
                    code = clean,
                    errorMessage = null,
                    canSubmit = clean.length == CODE_LEN,
                )
            }
            is EnterInviteCodeContract.Event.OnSubmit -> submit(switchTeam = false)
            is EnterInviteCodeContract.Event.DismissError -> setState { copy(errorMessage = null) }
            is EnterInviteCodeContract.Event.ConfirmSwitchTeam -> {
                // Clearing switchPrompt first hides the prompt before the retry, so a second
                // AlreadyInTeam failure on that retry falls through to the error message instead
                // of reopening it.
                setState { copy(switchPrompt = null) }
                submit(switchTeam = true)
            }
            is EnterInviteCodeContract.Event.DismissSwitchTeam -> setState { copy(switchPrompt = null) }
        }
    }

    private fun submit(switchTeam: Boolean) {
        // The code is read once before launching, so edits made while the request runs do not
        // change what is sent.
        val code = currentState.code
        // Submitting a short code shows the format error without calling the use case or touching
        // isSubmitting.
        if (code.length != CODE_LEN) {
            setState { copy(errorMessage = getStringOutsideComposable(Res.string.org_enter_invite_error_format)) }
            return
        }
        screenModelScope.launch(Dispatchers.IO) {
            // isSubmitting is raised on Main before the call, and both the success and failure
            // branches below reset it to false.
            withContext(Dispatchers.Main) { setState { copy(isSubmitting = true, errorMessage = null) } }
            val result = acceptInviteUseCase(code = code, switchTeam = switchTeam)
            result.fold(
                onSuccess = { org ->
                    // Refresh the pending invites now that this invite is resolved.
                    organizationBootstrapper.refreshPendingInvites()
                    withContext(Dispatchers.Main) {
                        setState { copy(isSubmitting = false) }
                        // isSubmitting is cleared before the effect, so the screen is no longer in
                        // its submitting state when navigation starts.
                        setEffect { EnterInviteCodeContract.Effect.JoinedAndNavigate(org.name) }
                    }
                },
                onFailure = { throwable ->
                    val problem = inviteAcceptProblemOf(throwable)
                    withContext(Dispatchers.Main) {
                        // Offer the switch-team prompt only when not already switching;
                        // otherwise show an error message.
                        if (problem is InviteAcceptProblem.AlreadyInTeam && !switchTeam) {
                            setState { copy(isSubmitting = false, switchPrompt = problem) }
                        } else {
                            setState { copy(isSubmitting = false, errorMessage = messageFor(problem)) }
                        }
                    }
                },
            )
        }
    }

    /**
     * Unavailable and Expired get specific strings. Any other problem falls back to the generic
     * text, including AlreadyInTeam on a switchTeam retry.
     */
    internal fun messageFor(problem: InviteAcceptProblem): String = when (problem) {
        InviteAcceptProblem.Unavailable -> getStringOutsideComposable(Res.string.org_enter_invite_error_not_found)
        InviteAcceptProblem.Expired -> getStringOutsideComposable(Res.string.org_invite_error_expired)
        else -> getStringOutsideComposable(Res.string.org_enter_invite_error_generic)
    }

    companion object {
        /**
         * One length drives truncation in OnCodeChange, the canSubmit flag and the format check in
         * submit, so changing it changes all three.
         */
        private const val CODE_LEN = 8
    }
}
