/*
 * Turns each onboarding lookup Result into userOnboarded state and logs the outcome at debug level
 * through Napier first. A success wraps the completed flag in ResourceUiState.Success, and a
 * failure sets ResourceUiState.Error.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.presentation.model.ResourceUiState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelGetOnboardingStateClosure1x1(
    private val viewModel: MainViewModel,
) : FlowCollector<Result<Boolean>> {
    override suspend fun emit(value: Result<Boolean>) {
        value.onSuccess { onboardingCompleted ->
            Napier.d("getOnboardingState: $onboardingCompleted")
            viewModel.setState { copy(userOnboarded = ResourceUiState.Success(onboardingCompleted)) }
        }
        value.onFailure {
            // Only the exception's message is logged, so a null message prints as "null".
            Napier.d("OnError: ${it.message}")
            viewModel.setState {
                copy(userOnboarded = ResourceUiState.Error())
            }
        }
    }
}
