package com.peldedex.zentetro.domain.model.label

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A label as stored on the server, keyed by the device's local label id. */
@Serializable
data class RemoteLabel(
    @SerialName("local_label_id") val localLabelId: Long,
    val name: String,
    @SerialName("created_at") val createdAt: String,
)
