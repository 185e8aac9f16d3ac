package com.peldedex.zentetro.domain.model.realtime

/**
 * The channel's phase refined by the socket's liveness: a subscribed channel over a dropped
 * socket is not delivering, so only the `socketConnected` signal reveals that state.
 */
enum class RecordingChannelHealth {
    /** Join in progress and the socket is live. */
    JOINING,
    /** Joined AND the socket is live. */
    JOINED,
    /** Channel subscribing or subscribed, but the socket is down. */
    RECONNECTING,
    /** Channel unsubscribed, unsubscribing or unknown. */
    DOWN,
}

/** Channel phase + socket liveness → health. */
fun recordingChannelHealth(channel: ChannelPhase?, socketConnected: Boolean): RecordingChannelHealth =
    when (channel) {
        // A null phase counts as DOWN whatever the socket says, so an unknown channel never
        // reports JOINED or RECONNECTING.
        null, ChannelPhase.UNSUBSCRIBED, ChannelPhase.UNSUBSCRIBING -> RecordingChannelHealth.DOWN
        // A dropped socket turns a pending join into RECONNECTING rather than JOINING, since no
        // join can finish without it.
        ChannelPhase.SUBSCRIBING -> if (socketConnected) RecordingChannelHealth.JOINING else RecordingChannelHealth.RECONNECTING
        // Subscribed alone is not enough for JOINED; the socket must also be live.
        ChannelPhase.SUBSCRIBED -> if (socketConnected) RecordingChannelHealth.JOINED else RecordingChannelHealth.RECONNECTING
    }
