package com.peldedex.zentetro.domain.model.realtime

/** Channel subscription lifecycle. */
enum class ChannelPhase { UNSUBSCRIBED, SUBSCRIBING, SUBSCRIBED, UNSUBSCRIBING }
