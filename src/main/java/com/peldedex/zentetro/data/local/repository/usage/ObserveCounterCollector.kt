/*
 * Turns a flow of single, possibly missing, database counter rows into domain counter states,
 * emitting one value downstream for each row it receives.
 */
package com.peldedex.zentetro.data.local.repository.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import database.UsageCounter
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveCounterCollector : FlowCollector<UsageCounter?> {

    private val downstream: FlowCollector<UsageCounterState?>
    private val repository: UsageRepositoryImpl

    constructor(
        downstream: FlowCollector<UsageCounterState?>,
        repository: UsageRepositoryImpl,
    ) {
        this.downstream = downstream
        this.repository = repository
    }

    override suspend fun emit(value: UsageCounter?) {
        val state = if (value != null) with (repository) { value.toDomain() } else null
        downstream.emit(state)
    }
}
