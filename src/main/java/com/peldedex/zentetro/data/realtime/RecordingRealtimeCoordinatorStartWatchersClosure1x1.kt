package com.peldedex.zentetro.data.realtime

import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import io.github.aakira.napier.Napier
import kotlinx.coroutines.delay

/**
 * Reacts to the channel's health: re-subscribes when the channel is down or
 * stays JOINING or RECONNECTING too long, and resets the backoff once the
 * channel has stayed JOINED for a minute.
 */
internal class RecordingRealtimeCoordinatorStartWatchersClosure1x1(
    private val coordinator: RecordingRealtimeCoordinator,
) : suspend (RecordingChannelHealth) -> Unit {

    /**
     * Every state except DOWN waits first, so a health change that cancels this call also cancels
     * the pending action.
     */
    override suspend fun invoke(health: RecordingChannelHealth) {
        when (health) {
            RecordingChannelHealth.DOWN -> {
                Napier.w("RecordingRealtimeCoordinator: channel DOWN, re-subscribing")
                coordinator.forceAfterBackoff()
            }
            RecordingChannelHealth.RECONNECTING -> {
                // Reconnecting gets a longer grace period than joining before forcing a
                // re-subscribe.
                delay(60_000L)
                Napier.w("RecordingRealtimeCoordinator: still RECONNECTING after 60 s, re-subscribing")
                coordinator.forceAfterBackoff()
            }
            RecordingChannelHealth.JOINING -> {
                delay(15_000L)
                Napier.w("RecordingRealtimeCoordinator: channel stuck JOINING, re-subscribing")
                coordinator.forceAfterBackoff()
            }
            RecordingChannelHealth.JOINED -> {
                // Held a healthy channel for a full minute.
                delay(60_000L)
                // Only reached if JOINED held for the whole delay.
                coordinator.resetBackoff()
            }
        }
    }
}
