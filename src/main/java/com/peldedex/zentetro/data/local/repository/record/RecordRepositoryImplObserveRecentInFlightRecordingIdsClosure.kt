/*
 * Produces an endless tick stream; the loop ends only when the collecting coroutine is cancelled,
 * which delay honours.
 */
package com.peldedex.zentetro.data.local.repository.record

import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/** Emits a tick immediately and then every five minutes. */
internal class RecordRepositoryImplObserveRecentInFlightRecordingIdsClosure : suspend (FlowCollector<Unit>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Unit>) {
        while (true) {
            // Emitting before waiting gives collectors a value at once.
            collector.emit(Unit)
            delay(5.minutes)
        }
    }
}
