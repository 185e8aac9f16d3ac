package com.peldedex.zentetro.domain.model.outlook

import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Resumen de la conexión Outlook por cuenta.
 */
@OptIn(ExperimentalTime::class)
@Serializable
data class OutlookConnection(
    val id: String,
    val status: String,
    @SerialName("external_user_email") val externalUserEmail: String? = null,
    @SerialName("last_synced_at") val lastSyncedAt: Instant? = null,
)
