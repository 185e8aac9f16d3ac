package com.peldedex.zentetro.data.remote.ask

import kotlinx.serialization.Serializable

/**
 * Mesaj quota. Hepsi default: { used, limit, remaining, resetsAt, plan }.
 */
@Serializable
data class QuotaDto(
    val used: Int = 0,
    val limit: Int = 0,
    val remaining: Int = 0,
    val resetsAt: String? = null,
    val plan: String = "free",
)
