/*
 * Carries one shared user recording decoded from JSON: an id, a display name and a transcript.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the JSON decode without error.
 */
@Serializable
internal data class SharedUserRecordingDto(
    val id: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val transcript: String? = null,
)
