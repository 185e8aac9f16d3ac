/*
 * Copies each emitted quota into state as is, replacing the previous one and leaving other fields
 * untouched.
 */
package com.peldedex.zentetro.presentation.ui.features.ask

import com.peldedex.zentetro.domain.model.ask.AskQuota
import kotlinx.coroutines.flow.FlowCollector

internal class AskViewModelClosure8x1(
    private val viewModel: AskViewModel
) : FlowCollector<AskQuota> {
    override suspend fun emit(value: AskQuota) {
        val q = value
        viewModel.setState { copy(quota = q) }
    }
}
