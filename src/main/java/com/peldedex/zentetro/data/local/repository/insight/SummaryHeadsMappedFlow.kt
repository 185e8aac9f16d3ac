/*
 * Presents a flow of summary preview rows as a flow of recording-id-to-head maps by wrapping each
 * collector in SummaryHeadsMappedCollector.
 */
package com.peldedex.zentetro.data.local.repository.insight

import database.GetSummaryPreviews
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SummaryHeadsMappedFlow(private val upstream: Flow<List<GetSummaryPreviews>>) :
    Flow<Map<Int, String>> {
    override suspend fun collect(collector: FlowCollector<Map<Int, String>>) {
        upstream.collect(SummaryHeadsMappedCollector(collector))
    }
}
