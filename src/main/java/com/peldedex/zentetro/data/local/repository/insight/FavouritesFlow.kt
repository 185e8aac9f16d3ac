/*
 * Exposes stored favourite rows as insight types: every collect subscribes to the source anew and
 * passes each emitted list through FavouritesMapCollector.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.domain.model.InsightType
import database.FavouriteInsight
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FavouritesFlow(
    private val source: Flow<List<FavouriteInsight>>,
) : Flow<List<InsightType>> {
    override suspend fun collect(collector: FlowCollector<List<InsightType>>) {
        source.collect(FavouritesMapCollector(downstream = collector))
    }
}
