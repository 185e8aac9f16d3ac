package com.peldedex.zentetro.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Single-column row with an optional `organization_id`.
 */
@Serializable
internal data class OrgIdRow(
    @SerialName("organization_id") val organizationId: String? = null,
)
