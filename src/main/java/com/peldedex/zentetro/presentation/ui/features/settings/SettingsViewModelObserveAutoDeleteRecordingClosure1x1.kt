/*
 * Mirrors each emitted auto-delete-recording flag into the settings state, so the newest value
 * replaces the previous one.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelObserveAutoDeleteRecordingClosure1x1(private val viewModel: SettingsViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState {
            copy(autoDeleteRecordingEnabled = value)
        }
    }
}
