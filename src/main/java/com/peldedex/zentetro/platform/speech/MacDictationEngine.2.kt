/*
 * Turns one JSON text line into a DictationEvent, or returns null when the line should be ignored.
 * The "type" field picks the event kind: "text", "error" and "level" are handled, and anything
 * else yields null. Malformed JSON or fields of the wrong shape are caught and never thrown.
 */
package com.peldedex.zentetro.platform.speech

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

private val lineJson = Json { ignoreUnknownKeys = true }

internal fun parseDictationLine(line: String): DictationEvent? {
    // A parse failure or JSON that is not an object gives null, so a bad line is skipped.
    val obj = runCatching { lineJson.parseToJsonElement(line).jsonObject }.getOrNull() ?: return null

    // Returns null for a missing key or a non-primitive value, because runCatching catches the
    // exception thrown by jsonPrimitive.
    fun str(key: String): String? =
        runCatching { obj[key]?.jsonPrimitive?.content }.getOrNull()

    return when (str("type")) {
        "text" -> {
            val text = str("text") ?: return null
            // A missing or non-boolean "final" counts as not final.
            val isFinal = runCatching { obj["final"]?.jsonPrimitive?.booleanOrNull }.getOrNull() ?: false
            DictationEvent.Text(text, isFinal)
        }
        "error" -> {
            // A missing or unrecognized reason falls back to Other, so every error line yields a
            // Failed event.
            val failure = when (str("reason")) {
                "denied" -> DictationFailure.PermissionDenied
                "unavailable" -> DictationFailure.Unavailable
                "no_speech" -> DictationFailure.NoSpeech
                else -> DictationFailure.Other
            }
            DictationEvent.Failed(failure)
        }
        "level" -> {
            // A missing or non-numeric "rms" drops the whole line.
            val rms = runCatching { obj["rms"]?.jsonPrimitive?.doubleOrNull }.getOrNull() ?: return null
            DictationEvent.Level(micLevelFromRms(rms))
        }
        else -> null
    }
}
