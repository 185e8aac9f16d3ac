/*
 * Turns a flow of database counter row lists into domain counter states, emitting one converted
 * list downstream for each list it receives.
 */
package com.peldedex.zentetro.data.local.repository.usage

import com.peldedex.zentetro.domain.model.usage.UsageCounterState
import database.UsageCounter
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveAllCountersCollector : FlowCollector<List<UsageCounter>> {

    private val downstream: FlowCollector<List<UsageCounterState>>
    private val repository: UsageRepositoryImpl

    constructor(
        downstream: FlowCollector<List<UsageCounterState>>,
        repository: UsageRepositoryImpl,
    ) {
        this.downstream = downstream
        this.repository = repository
    }

    override suspend fun emit(value: List<UsageCounter>) {
        val list = value.mapNotNull { with (repository) { it.toDomain() } }
        downstream.emit(list)
    }
}
