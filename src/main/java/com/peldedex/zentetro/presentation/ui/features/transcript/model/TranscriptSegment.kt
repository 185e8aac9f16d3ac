/*
 * One serializable transcript segment holding its text, its speaker label, and a start time read
 * from the JSON key start_formatted.
 */
package com.peldedex.zentetro.presentation.ui.features.transcript.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TranscriptSegment(
    val text: String,
    val speaker: String,
    @SerialName("start_formatted") val startFormatted: String
)
