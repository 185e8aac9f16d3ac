package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Row shape for queries that fetch only the `calendar_event_id` column.
 */
@Serializable
internal data class CallLinkEventRow(
    @SerialName("calendar_event_id") val calendarEventId: String? = null,
)
