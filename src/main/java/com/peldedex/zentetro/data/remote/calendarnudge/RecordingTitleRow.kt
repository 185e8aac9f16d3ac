/*
 * Decodes one recording's display-name row from snake_case JSON; a missing display_name yields
 * null.
 */
package com.peldedex.zentetro.data.remote.calendarnudge

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RecordingTitleRow(
  @SerialName("local_recording_id") val localRecordingId: Int,
  @SerialName("display_name") val displayName: String? = null
)
