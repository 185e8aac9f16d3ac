package com.peldedex.zentetro.data.remote

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Extracts deduplicated non-blank names from a `calendar_events.attendees` JSON element.
 *
 * Accepts the shape `[{"name":"..."}, ...]`; duplicates are detected case-insensitively. Returns an
 * empty list when the value is null, not a JSON array, or contains no usable names.
 */
internal fun parseAttendeeNames(attendees: JsonElement?): List<String> {
    // A missing column, JSON null, or an object instead of an array all give an empty list.
    val array = attendees as? JsonArray ?: return emptyList()
    val seen = HashSet<String>()
    val names = mutableListOf<String>()
    for (element in array) {
        val obj = element as? JsonObject ?: continue
        // A JSON null name or a non-primitive value is skipped; surrounding whitespace is trimmed
        // before the blank check.
        val name = (obj["name"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull?.trim()
        if (name.isNullOrEmpty()) continue
        // The first spelling seen is kept; "Ann" then "ANN" yields only "Ann".
        if (seen.add(name.lowercase())) names.add(name)
    }
    return names
}
