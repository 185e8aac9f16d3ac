/*
 * Writes each emitted list of favourite insight types into favouriteInsightTypes state.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript

import com.peldedex.zentetro.domain.model.InsightType
import kotlinx.coroutines.flow.FlowCollector

internal class TranscriptViewModelObserveFavouritesClosure1x1(
    private val viewModel: TranscriptViewModel,
) : FlowCollector<List<InsightType>> {
    /**
     * The update runs in the collector's own context, with no dispatcher switch.
     */
    override suspend fun emit(favourites: List<InsightType>) =
        viewModel.setState { copy(favouriteInsightTypes = favourites) }
}
