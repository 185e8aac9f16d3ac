/*
 * Replaces the whole usageCounters list in the view model state with each emitted list, so an
 * empty emission clears the counters.
 */
package com.peldedex.zentetro.presentation.ui.features.settings

import com.peldedex.zentetro.domain.model.usage.UsageCounterState

import kotlinx.coroutines.flow.FlowCollector

class UsageCountersCollector(
    private val viewModel: SettingsViewModel,
) : FlowCollector<List<UsageCounterState>> {
    override suspend fun emit(value: List<UsageCounterState>) {
        viewModel.setState { it.copy(usageCounters = value) }
    }
}
