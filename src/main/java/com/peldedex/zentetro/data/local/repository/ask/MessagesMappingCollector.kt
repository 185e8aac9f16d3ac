package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.domain.model.ask.AskMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector used by [MessagesMappingFlow]: maps each upstream list of message rows to domain
 * messages and forwards it to [downstream].
 */
internal class MessagesMappingCollector(
    private val downstream: FlowCollector<List<AskMessage>>,
) : FlowCollector<List<database.AskMessage>> {
    override suspend fun emit(value: List<database.AskMessage>) {
        // Each emitted list is mapped whole, so an empty list of rows is forwarded as an empty
        // list rather than skipped.
        downstream.emit(value.map { it.toDomain() })
    }
}
