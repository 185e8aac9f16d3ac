/*
 * Decodes a list of invites, which is empty when the invites key is absent.
 */
package com.peldedex.zentetro.data.remote.organization

import kotlinx.serialization.Serializable

@Serializable
internal data class InvitesListResponse(
    val invites: List<InviteDto> = emptyList(),
)
