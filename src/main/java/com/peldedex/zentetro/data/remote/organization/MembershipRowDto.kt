/*
 * Kotlinx serialization model for one membership row; JSON key organization_id maps to
 * organizationId, and a missing status decodes as null.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class MembershipRowDto(
    @SerialName("organization_id")
    val organizationId: String,
    val status: String? = null,
)
