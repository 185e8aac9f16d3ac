/*
 * Backs the detail screen for a single sales account: on creation it puts the id into state and
 * loads the account, first from getById and only when that returns null from refreshById. Failures
 * become an error message in state plus a snackbar effect. Events reload, emit a navigation
 * effect, or set the recording context and then emit a recording effect.
 */
package com.peldedex.zentetro.presentation.ui.features.salesaccount

import com.peldedex.zentetro.domain.model.salesaccount.SalesAccount
import com.peldedex.zentetro.domain.repository.salesaccount.SalesAccountRepository
import com.peldedex.zentetro.platform.meeting.MeetingRecordingContextProvider
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable
import io.github.aakira.napier.Napier
import kotlinx.coroutines.launch
import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.sales_account_load_account_error

class SalesAccountDetailViewModel(
    private val accountId: String,
    private val repository: SalesAccountRepository,
    private val meetingRecordingContextProvider: MeetingRecordingContextProvider,
) : BaseViewModel<
        SalesAccountDetailContract.Event,
        SalesAccountDetailContract.State,
        SalesAccountDetailContract.Effect,
        >() {

    init {
        // Runs before load so state already carries the id while loading.
        setState { copy(accountId = accountId) }
        load()
    }

    override fun createInitialState(): SalesAccountDetailContract.State {
        return SalesAccountDetailContract.State()
    }

    override fun handleEvent(event: SalesAccountDetailContract.Event) {
        when (event) {
            SalesAccountDetailContract.Event.Refresh -> load()
            SalesAccountDetailContract.Event.OnEditClick -> {
                setEffect { SalesAccountDetailContract.Effect.NavigateToEdit(accountId) }
            }
            SalesAccountDetailContract.Event.OnRecordClick -> startRecordingForAccount()
        }
    }

    private fun startRecordingForAccount() {
        // The id goes into the provider before the effect is emitted, so it is already set when
        // the effect is handled.
        meetingRecordingContextProvider.set(accountId, null)
        setEffect { SalesAccountDetailContract.Effect.StartRecordingForAccount(accountId) }
    }

    private fun load() {
        screenModelScope.launch {
            // Clears any earlier error so a retry starts clean.
            setState { copy(isLoading = true, errorMessage = null) }

            val cached: SalesAccount? = repository.getById(accountId)
            // Any non-null result from getById ends the load here, so Refresh skips refreshById
            // whenever getById returns an account.
            if (cached != null) {
                setState { copy(account = cached, isLoading = false) }
                return@launch
            }

            repository.refreshById(accountId)
                .onSuccess { account ->
                    setState { copy(account = account, isLoading = false, errorMessage = null) }
                }
                .onFailure { e ->
                    Napier.e("SalesAccountDetail load failed", e)
                    // Used when the exception has no message.
                    val fallbackMessage = getStringOutsideComposable(Res.string.sales_account_load_account_error)
                    // Account is cleared, so a failed load shows no stale data.
                    setState { copy(account = null, isLoading = false, errorMessage = e.message ?: fallbackMessage) }
                    setEffect { SalesAccountDetailContract.Effect.ShowSnack(e.message ?: fallbackMessage) }
                }
        }
    }
}
