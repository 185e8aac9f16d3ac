/*
 * Maps each theme lookup Result onto appTheme state. A success, including a null theme, becomes
 * ResourceUiState.Success wrapping that value. Any failure becomes an empty ResourceUiState.Error.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import com.peldedex.zentetro.presentation.model.ResourceUiState

import kotlinx.coroutines.flow.FlowCollector

internal class MainViewModelGetAppThemeClosure1x1(private val viewModel: MainViewModel) : FlowCollector<Result<Boolean?>> {
    override suspend fun emit(value: Result<Boolean?>) {
        value.onSuccess { theme -> viewModel.setState { copy(appTheme = ResourceUiState.Success(theme)) } }
        value.onFailure {
            viewModel.setState {
                copy(appTheme = ResourceUiState.Error())
            }
        }
    }
}
