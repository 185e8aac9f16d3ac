/*
 * Applies each emitted pro status to state, setting isPro together with the matching character
 * limit.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelClosure7x1(
    private val viewModel: AskViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // For example, true gives maxChars 2000 and false gives 1000.
        val pro = value
        // Pro users get the higher character limit.
        viewModel.setState { copy(isPro = pro, maxChars = if (pro) PRO_MAX_CHARS else FREE_MAX_CHARS) }
    }
}
