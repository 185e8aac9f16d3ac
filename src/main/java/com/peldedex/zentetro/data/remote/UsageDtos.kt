package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of `get_usage_counters`; the period bounds are ISO instants. */
@Serializable
data class RemoteUsageCounter(
    @SerialName("counter_type") val counterType: String,
    val used: Double,
    @SerialName("tier_limit") val tierLimit: Double,
    @SerialName("period_start") val periodStart: String,
    @SerialName("period_end") val periodEnd: String,
)

/** The counter row `increment_usage` returns after the increment. */
@Serializable
data class IncrementResult(
    val used: Double? = null,
    @SerialName("tier_limit") val tierLimit: Double? = null,
)

/** The first row of `get_my_recording_limits`: the plan and its caps in seconds. */
@Serializable
data class RemotePlanLimits(
    val plan: String,
    @SerialName("file_cap_seconds") val fileCapSeconds: Long? = null,
    @SerialName("trial_remaining_seconds") val trialRemainingSeconds: Long? = null,
)
