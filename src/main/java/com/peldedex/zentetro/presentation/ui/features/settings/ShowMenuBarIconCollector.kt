/*
 * Copies each emitted show-menu-bar-icon flag into showMenuBarIconEnabled of the view model state
 * through setState.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import kotlinx.coroutines.flow.FlowCollector

class ShowMenuBarIconCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.setState { it.copy(showMenuBarIconEnabled = value) }
    }
}
