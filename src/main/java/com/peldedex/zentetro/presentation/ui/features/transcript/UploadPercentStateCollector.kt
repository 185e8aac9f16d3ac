/*
 * Writes each received upload percent into the view model's state as uploadPercent, null included.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import kotlinx.coroutines.flow.FlowCollector

internal class UploadPercentStateCollector(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<Int?> {
    override suspend fun emit(value: Int?) {
        viewModel.setState { it.copy(uploadPercent = value) }
    }
}
