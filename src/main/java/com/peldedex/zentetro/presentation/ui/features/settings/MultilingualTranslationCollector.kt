/*
 * Copies each emitted multilingual-translation flag into multilingualTranslationEnabled of the
 * view model state, leaving other fields untouched.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class MultilingualTranslationCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { it.copy(multilingualTranslationEnabled = value) }
    }
}
