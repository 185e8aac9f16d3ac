/*
 * Serializable response pairing an organization with a member; both fields are required.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.Serializable

@Serializable
internal data class AcceptInviteResponse(
    val organization: OrgDto,
    val member: MemberDto,
)
