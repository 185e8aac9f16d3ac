package com.peldedex.zentetro.domain.model.google

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * A Google Calendar connection record: its id, status, the connected account's
 * e-mail and the time of the last sync.
 */
@Serializable
public data class GoogleCalendarConnection(
    val id: String,
    val status: String,
    @SerialName("external_user_email") val externalUserEmail: String? = null,
    @SerialName("last_synced_at") val lastSyncedAt: Instant? = null,
)
