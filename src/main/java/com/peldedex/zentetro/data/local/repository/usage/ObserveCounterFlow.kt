package com.peldedex.zentetro.data.local.repository.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import database.UsageCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold [Flow] for [UsageRepositoryImpl.observeCounter]. Applies
 * [UsageRepositoryImpl.toDomain] to every database row emission; a missing
 * row is passed on as null.
 */
internal class ObserveCounterFlow(
    private val source: Flow<UsageCounter?>,
    private val repository: UsageRepositoryImpl,
) : Flow<UsageCounterState?> {

    /**
     * Each collection subscribes anew to the source, so every collector gets its own mapping
     * chain.
     */
    override suspend fun collect(collector: FlowCollector<UsageCounterState?>) {
        source.collect(ObserveCounterCollector(collector, repository))
    }
}
