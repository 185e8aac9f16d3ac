/*
 * Serializable request body naming the organization to leave, sent as a single organization_id
 * field.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LeaveOrganizationRequest(
    @SerialName("organization_id") val organizationId: String
)
