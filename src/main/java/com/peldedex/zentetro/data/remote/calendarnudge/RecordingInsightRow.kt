/*
 * Decodes one insight row for a local recording from snake_case JSON; missing content yields null.
 */
package com.peldedex.zentetro.data.remote.calendarnudge

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecordingInsightRow(
  @SerialName("local_recording_id") val localRecordingId: Int,
  @SerialName("insight_type") val insightType: String,
  val content: String? = null
)
