/*
 * Serializable pair of organization ID and email, read and written under the snake_case keys
 * organization_id and email.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InviteRequest(
    @SerialName("organization_id") val organizationId: String,
    @SerialName("email") val email: String,
)
