/*
 * Converts between speaker-name maps, keyed by speaker label, and their JSON form, and applies
 * user renames. Reading goes from parse into parseElement, which drops malformed or nameless
 * entries, and writing goes from encode into toJsonObject. Both directions keep the map's key
 * order. withUserNames returns an updated copy instead of changing its input.
 */
package com.peldedex.zentetro.domain.model.speaker

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.floatOrNull
import kotlinx.serialization.json.put

/**
 * JSON helpers for speaker name maps. [parse] returns an empty map for missing,
 * blank or malformed input.
 */
object SpeakerNames {
    /**
     * Unknown keys are skipped, so extra fields in stored entries do not make parsing fail.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun parse(json: String?): Map<String, SpeakerName> {
        if (json.isNullOrBlank()) return emptyMap()
        return try {
            // The parameter shadows the property, so the configured parser is reached through the
            // object name.
            parseElement(SpeakerNames.json.parseToJsonElement(json))
        } catch (e: Exception) {
            // Malformed text gives an empty map instead of an exception.
            emptyMap()
        }
    }

    fun parseElement(element: JsonElement?): Map<String, SpeakerName> {
        // A root that is an array, a primitive or null gives an empty map.
        val obj = element as? JsonObject ?: return emptyMap()
        val result = LinkedHashMap<String, SpeakerName>()
        for ((label, value) in obj) {
            // A value that is not an object is skipped.
            val entry = value as? JsonObject ?: continue
            // JsonNull is itself a JsonPrimitive, so it is filtered out explicitly before its
            // content is read.
            val name = (entry["name"] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull?.trim()
            // A missing or blank name drops the entry, so {"S1":{"name":"  "}} yields no S1.
            if (name.isNullOrBlank()) continue
            result[label] = SpeakerName(
                name = name,
                source = SpeakerNameSource.fromWire(
                    (entry["source"] as? JsonPrimitive)?.contentOrNull,
                ),
                confidence = (entry["confidence"] as? JsonPrimitive)
                    ?.takeIf { it !is JsonNull }?.floatOrNull,
                evidence = (entry["evidence"] as? JsonPrimitive)
                    ?.takeIf { it !is JsonNull }?.contentOrNull,
            )
        }
        return result
    }

    fun toJsonObject(map: Map<String, SpeakerName>): JsonObject = buildJsonObject {
        for ((label, n) in map) {
            put(
                label,
                buildJsonObject {
                    put("name", n.name)
                    put("source", n.source.wire)
                    // Null fields are left out instead of being written as JSON null.
                    n.confidence?.let { put("confidence", it) }
                    n.evidence?.let { put("evidence", it) }
                },
            )
        }
    }

    fun encode(map: Map<String, SpeakerName>): String = toJsonObject(map).toString()

    /**
     * User-facing label for a speaker, falling back to the raw label
     * when no non-blank name is set.
     */
    fun displayName(label: String, map: Map<String, SpeakerName>): String =
        map[label]?.name?.takeIf { it.isNotBlank() } ?: label

    /**
     * For updates {"S1":" Ann","S2":" "}, S1 becomes "Ann" with source User and confidence 1, and
     * S2 is removed.
     */
    fun withUserNames(map: Map<String, SpeakerName>, updates: Map<String, String>): Map<String, SpeakerName> {
        // Copying leaves the caller's map unchanged and keeps the existing order.
        val result = LinkedHashMap(map)
        for ((label, raw) in updates) {
            val name = raw.trim()
            if (name.isEmpty()) {
                result.remove(label)
            } else {
                result[label] =
                    SpeakerName(name = name, source = SpeakerNameSource.User, confidence = 1f)
            }
        }
        return result
    }
}
