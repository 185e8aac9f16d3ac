package com.peldedex.zentetro.data.remote

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Row shape for queries that fetch ONLY the `attendees` column.
 *
 * `attendees` is kept as a raw [JsonElement] rather than a decoded structure,
 * so the caller decides how to interpret or store it.
 */
@Serializable
internal data class AttendeesRow(
    val attendees: JsonElement? = null,
)
