/*
 * Mirrors each emitted launch-at-login flag into the settings state, so the newest value replaces
 * the previous one.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsViewModelObserveLaunchAtLoginClosure1x1(private val viewModel: SettingsViewModel) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState {
            copy(launchAtLoginEnabled = value)
        }
    }
}
