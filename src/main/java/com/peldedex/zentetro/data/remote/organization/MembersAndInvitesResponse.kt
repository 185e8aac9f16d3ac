/*
 * Parsed response carrying member and invite lists; either list decodes as empty when its key is
 * absent.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.Serializable

@Serializable
internal data class MembersAndInvitesResponse(
    val members: List<MemberDto> = emptyList(),
    val invites: List<InviteDto> = emptyList()
)
