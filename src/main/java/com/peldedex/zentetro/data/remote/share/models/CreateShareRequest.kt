/*
 * Serializable create request holding both recording ids; regenerate defaults to false.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class CreateShareRequest(
    val recordingId: Long, val localRecordingId: Int, val regenerate: Boolean = false
)
