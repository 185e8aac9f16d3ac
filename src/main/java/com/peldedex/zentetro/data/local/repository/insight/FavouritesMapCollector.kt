/*
 * Converts each favourite row list to insight types before forwarding it downstream; rows whose
 * InsightType.fromString result is null are dropped, so lists may shrink.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.domain.model.InsightType
import database.FavouriteInsight
import kotlinx.coroutines.flow.FlowCollector

class FavouritesMapCollector(
    private val downstream: FlowCollector<List<InsightType>>,
) : FlowCollector<List<FavouriteInsight>> {
    override suspend fun emit(value: List<FavouriteInsight>) {
        downstream.emit(value.mapNotNull { InsightType.fromString(it.insightType) })
    }
}
