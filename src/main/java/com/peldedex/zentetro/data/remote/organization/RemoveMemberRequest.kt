/*
 * Carries an organization id and user id, serialized under the snake_case keys organization_id and
 * user_id.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RemoveMemberRequest(
    @SerialName("organization_id")
    val organizationId: String,
    @SerialName("user_id")
    val userId: String,
)
