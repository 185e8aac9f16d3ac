package com.peldedex.zentetro.data.remote.chatproxy

import com.peldedex.zentetro.domain.model.ask.AskQuota

/**
 * A normalized streaming chunk surfaced to the Ask orchestrator: a text
 * [delta], a [done] flag, and the optional final [usage] and [quota].
 */
data class ChatProxyChunk(
    val delta: String,
    val done: Boolean,
    val usage: ChatProxyUsage?,
    val quota: AskQuota? = null,
)
