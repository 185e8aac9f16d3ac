/*
 * Collects a nullable font-size string, converts it with FontSize.fromString and writes the result
 * into GlobalViewModel state on every emission.
 */
package com.peldedex.zentetro.presentation.ui.features.global

import com.peldedex.zentetro.domain.model.FontSize
import kotlinx.coroutines.flow.FlowCollector

internal class GlobalViewModelObserveFontSizeClosure1x1(
    private val viewModel: GlobalViewModel,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        val fontSize = FontSize.fromString(value)
        viewModel.setState {
            copy(fontSize = fontSize)
        }
    }
}
