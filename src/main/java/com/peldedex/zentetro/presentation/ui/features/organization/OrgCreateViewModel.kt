/*
 * Runs the create-organization form. Name edits update the form state. Submit checks the trimmed
 * name locally, then calls the use case on the IO dispatcher. The outcome comes back as a state
 * change, or as a one-time navigation effect on success. All state lives in the base class and
 * changes only through setState on the main dispatcher.
 */
package com.peldedex.zentetro.presentation.ui.features.organization

import com.peldedex.zentetro.domain.usecase.organization.CreateOrgUseCase
import com.peldedex.zentetro.presentation.mvi.BaseViewModel
import com.peldedex.zentetro.presentation.ui.features.organization.OrgCreateContract.Effect
import com.peldedex.zentetro.presentation.ui.features.organization.OrgCreateContract.Event
import com.peldedex.zentetro.presentation.ui.features.organization.OrgCreateContract.State
import com.peldedex.zentetro.presentation.utils.getStringOutsideComposable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import zentetro.composeapp.generated.resources.Res
import zentetro.composeapp.generated.resources.org_create_error_empty
import zentetro.composeapp.generated.resources.org_create_error_generic
import zentetro.composeapp.generated.resources.org_create_error_too_long
import zentetro.composeapp.generated.resources.org_create_error_too_short

/**
 * Create Organization ViewModel.
 *
 * A pure mutation form with no live data. It owns two responsibilities:
 *
 *   1. Client-side validation — name must be non-blank and within length bounds.
 *
 *   2. Creation — delegates to CreateOrgUseCase. On success, emits NavigateBack.
 *      On failure, the error message is stored in the state.
 */
class OrgCreateViewModel(
    private val createOrgUseCase: CreateOrgUseCase,
) : BaseViewModel<Event, State, Effect>() {

    /**
     * These bounds are inclusive and apply to the trimmed name. For example, "  a " trims to
     * length 1 and is rejected as too short, while exactly 50 characters pass.
     */
    companion object {
        private const val MIN_LEN = 2
        private const val MAX_LEN = 50
    }

    override fun createInitialState() = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnNameChange -> {
                // canSubmit follows the same trimmed 2..50 rule that submit enforces, and each edit
                // clears any shown error.
                val trimmed = event.value.trim()
                setState {
                    copy(
                        name = event.value,
                        errorMessage = null,
                        canSubmit = trimmed.length in MIN_LEN..MAX_LEN
                    )
                }
            }
            Event.OnSubmit      -> submit()
            // Clears only the error and leaves name, canSubmit and isSubmitting unchanged.
            Event.DismissError  -> setState { copy(errorMessage = null) }
        }
    }

    private fun submit() {
        // State keeps the raw typed text, but only the trimmed value is validated and passed to
        // the use case.
        val trimmed = currentState.name.trim()
        // The empty check must come first: length 0 is also below MIN_LEN, so a blank name would
        // otherwise get the too-short message.
        val validationError = when {
            trimmed.isEmpty()          -> getStringOutsideComposable(Res.string.org_create_error_empty)
            trimmed.length < MIN_LEN   -> getStringOutsideComposable(Res.string.org_create_error_too_short)
            trimmed.length > MAX_LEN   -> getStringOutsideComposable(Res.string.org_create_error_too_long)
            else                       -> null
        }

        // A validation failure returns before any coroutine starts, so isSubmitting stays
        // unchanged.
        if (validationError != null) {
            setState { copy(errorMessage = validationError) }
            return
        }

        // The use case runs on IO, and every state or effect update below switches back to Main
        // first.
        screenModelScope.launch(Dispatchers.IO) {
            // Clears any earlier error and marks the form busy for the length of the call.
            withContext(Dispatchers.Main) { setState { copy(isSubmitting = true, errorMessage = null) } }

            createOrgUseCase(trimmed).fold(
                onSuccess = {
                    withContext(Dispatchers.Main) {
                        // Both branches reset isSubmitting, so the form never stays busy after
                        // either outcome.
                        setState { copy(isSubmitting = false) }
                        // Organization is created — signal the screen to pop back
                        setEffect { Effect.NavigateBack }
                    }
                },
                onFailure = { error ->
                    withContext(Dispatchers.Main) {
                        // Uses the thrown error's own message when it has one, and the generic
                        // localized text otherwise.
                        setState {
                            copy(
                                isSubmitting = false,
                                errorMessage = error.message ?: getStringOutsideComposable(Res.string.org_create_error_generic)
                            )
                        }
                    }
                }
            )
        }
    }
}
