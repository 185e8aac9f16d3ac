/*
 * Serializable metadata record carrying thread and message ids, a replay flag, an optional scope,
 * note counts, a truncation flag and optional quota.
 */
package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when any key is absent, yielding empty
 * strings, false, zero or null.
 */
@Serializable
data class AskMetaDto(
    val threadId: String = "",
    val userMessageId: String = "",
    val assistantMessageId: String = "",
    val replayed: Boolean = false,
    val scope: AskScopeWireDto? = null,
    val notesInScope: Int = 0,
    val notesRead: Int = 0,
    val truncated: Boolean = false,
    val skippedProcessing: Int = 0,
    val quota: QuotaDto? = null,
)
