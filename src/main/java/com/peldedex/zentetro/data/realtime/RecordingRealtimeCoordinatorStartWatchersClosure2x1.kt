/*
 * On each emitted session-refresh signal, logs it and calls the coordinator's reconcile with true
 * to re-subscribe the channel.
 */
package com.peldedex.zentetro.data.realtime

import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class RecordingRealtimeCoordinatorStartWatchersClosure2x1(
    private val coordinator: RecordingRealtimeCoordinator,
) : FlowCollector<Unit> {

    override suspend fun emit(value: Unit) {
        Napier.i("RecordingRealtimeCoordinator: session refreshed, re-subscribing")
        coordinator.reconcile(true)
    }
}
