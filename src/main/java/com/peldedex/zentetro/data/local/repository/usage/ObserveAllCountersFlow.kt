package com.peldedex.zentetro.data.local.repository.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import database.UsageCounter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Cold [Flow] for [UsageRepositoryImpl.observeAllCounters]. Applies
 * [UsageRepositoryImpl.toDomain] to every database row list emission,
 * dropping rows that don't map to a domain state.
 */
internal class ObserveAllCountersFlow(
    private val source: Flow<List<UsageCounter>>,
    private val repository: UsageRepositoryImpl,
) : Flow<List<UsageCounterState>> {

    /**
     * Nothing is read until collection starts; each collector subscribes to the source separately.
     */
    override suspend fun collect(collector: FlowCollector<List<UsageCounterState>>) {
        // A new collector per collection keeps downstream state from being shared between
        // collectors.
        source.collect(ObserveAllCountersCollector(collector, repository))
    }
}
