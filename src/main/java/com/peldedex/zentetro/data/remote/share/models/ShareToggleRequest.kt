/*
 * Kotlinx-serializable pair of recording ids, one Long and one Int; both fields are required and
 * non-null.
 */
package com.peldedex.zentetro.data.remote.share.models

import kotlinx.serialization.Serializable

@Serializable
data class ShareToggleRequest(
    val recordingId: Long,
    val localRecordingId: Int
)
