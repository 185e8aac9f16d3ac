/*
 * Mirrors each emitted meeting-detection flag into the view model state by copying it into
 * meetingDetectionEnabled.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class MeetingDetectionCollector(
    private val viewModel: SettingsViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { it.copy(meetingDetectionEnabled = value) }
    }
}
