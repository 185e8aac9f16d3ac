package com.peldedex.zentetro.data.local.repository.record

/**
 * Result of resolving speaker names during sync.
 */
data class SpeakerNamesSyncResolution(
    val names: String?,
    val pending: Boolean,
    val repush: Boolean,
)
