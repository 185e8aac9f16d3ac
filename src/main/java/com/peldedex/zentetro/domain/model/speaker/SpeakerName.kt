/*
 * Holds one speaker's name, its source, and optional confidence and evidence.
 */
package com.peldedex.zentetro.domain.model.speaker

data class SpeakerName(
    val name: String,
    val source: SpeakerNameSource,
    val confidence: Float? = null,
    val evidence: String? = null,
)
