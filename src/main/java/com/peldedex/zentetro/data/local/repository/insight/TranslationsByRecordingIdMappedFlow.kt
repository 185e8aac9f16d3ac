/*
 * Exposes a flow of database insight rows as a flow of domain insights; each collect call runs the
 * upstream once through TranslationsByRecordingIdMappedCollector.
 */
package com.peldedex.zentetro.data.local.repository.insight

import com.peldedex.zentetro.domain.model.user.RecordingInsight
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TranslationsByRecordingIdMappedFlow(
    private val upstream: Flow<List<database.RecordingInsight>>,
) : Flow<List<RecordingInsight>> {
    override suspend fun collect(collector: FlowCollector<List<RecordingInsight>>) {
        upstream.collect(TranslationsByRecordingIdMappedCollector(collector))
    }
}
