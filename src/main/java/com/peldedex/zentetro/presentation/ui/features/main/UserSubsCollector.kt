/*
 * Copies each emitted subscription flag into the isUserSubscribed field of the view model state.
 */
package com.peldedex.zentetro.presentation.ui.features.main

import kotlinx.coroutines.flow.FlowCollector

internal class UserSubsCollector(private val viewModel: MainViewModel) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { copy(isUserSubscribed = value) }
    }
}
