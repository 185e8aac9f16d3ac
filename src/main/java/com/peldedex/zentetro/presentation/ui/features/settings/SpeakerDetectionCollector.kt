/*
 * Copies each emitted speaker-detection flag into speakerDetectionEnabled of the view model state
 * through setState, leaving other fields unchanged.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class SpeakerDetectionCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { it.copy(speakerDetectionEnabled = value) }
    }
}
