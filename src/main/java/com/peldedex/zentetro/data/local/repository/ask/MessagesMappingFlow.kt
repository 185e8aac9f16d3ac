package com.peldedex.zentetro.data.local.repository.ask

import com.peldedex.zentetro.domain.model.ask.AskMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Lazy `Flow` decorator that maps each list of message rows emitted by [upstream] to domain
 * messages.
 */
internal class MessagesMappingFlow(
    private val upstream: Flow<List<database.AskMessage>>,
) : Flow<List<AskMessage>> {
    override suspend fun collect(collector: FlowCollector<List<AskMessage>>) {
        // Nothing runs until collect is called; each collector starts its own upstream collection
        // and mapping.
        upstream.collect(MessagesMappingCollector(collector))
    }
}
