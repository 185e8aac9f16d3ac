/*
 * Turns a possibly absent realtime channel into recording-channel health values sent to the given
 * collector. With a channel, its status and the client's socket status are paired and recomputed
 * on each change.
 */
package com.peldedex.zentetro.data.remote

import com.peldedex.zentetro.domain.model.realtime.ChannelPhase
import com.peldedex.zentetro.domain.model.realtime.RecordingChannelHealth
import com.peldedex.zentetro.domain.model.realtime.recordingChannelHealth
import io.github.jan.supabase.realtime.Realtime
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * Merges the realtime channel status with the socket connection status into a
 * single [RecordingChannelHealth] and emits it.  Without a channel the health is
 * [RecordingChannelHealth.DOWN].
 *
 * @see RecordingChannelHealth
 */
class UserRecordingsApiImplObserveRecordingChannelHealthInlinedFlatMapLatestClosure(
    private val impl: UserRecordingsApiImpl,
) : suspend (FlowCollector<RecordingChannelHealth>, RealtimeChannel?) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<RecordingChannelHealth>,
        channel: RealtimeChannel?,
    ) {
        val flow = if (channel == null) {
            // The socket status is not read here: one DOWN value is emitted, then the flow
            // completes.
            flowOf(RecordingChannelHealth.DOWN)
        } else {
            // Combine emits nothing until both flows have produced a value, then pairs each new
            // value with the other's latest.
            combine(channel.status, impl.supabaseClient.realtime.status) { ch, socket ->
                recordingChannelHealth(
                    channel = when (ch) {
                        // Each channel status maps onto the matching phase, and only the exact
                        // CONNECTED socket status counts as connected.
                        RealtimeChannel.Status.SUBSCRIBED -> ChannelPhase.SUBSCRIBED
                        RealtimeChannel.Status.SUBSCRIBING -> ChannelPhase.SUBSCRIBING
                        RealtimeChannel.Status.UNSUBSCRIBING -> ChannelPhase.UNSUBSCRIBING
                        RealtimeChannel.Status.UNSUBSCRIBED -> ChannelPhase.UNSUBSCRIBED
                    },
                    socketConnected = socket == Realtime.Status.CONNECTED,
                )
            }
        }
        // Suspends until the chosen flow completes.
        collector.emitAll(flow)
    }
}
