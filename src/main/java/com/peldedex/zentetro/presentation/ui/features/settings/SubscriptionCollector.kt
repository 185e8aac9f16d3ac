/*
 * Writes each emitted subscription flag into isUserSubscribed of the view model state, replacing
 * the previous value.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class SubscriptionCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { it.copy(isUserSubscribed = value) }
    }
}
