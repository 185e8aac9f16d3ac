/*
 * Copies each emitted language code into selectedLanguageCode of the settings state, replacing the
 * previous one on every emission.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelObserveLanguageClosure1x1(private val viewModel: SettingsViewModel) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel.setState {
            copy(selectedLanguageCode = value)
        }
    }
}
